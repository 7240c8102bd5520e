/*
 * Stand-in for the app's cloud, which cannot be had here: a small plain-JDK HTTP server that answers
 * the sleep, sport and reminder queries of CloudDataService from the records in the files named on
 * its command line, in the reply shape the app parses: {"result":"0","message":"ok","data":[...]}.
 *
 *   java stubs/cloud/cloud/CloudServer.java PORT FILE...
 *
 * One record a line ("#" starts a comment), times in milliseconds:
 *   sleep,SESSION,ID,STATUS,START_TIME      records of one session come back as one entry's details
 *   sport,TIME,STEPS,DISTANCE_METRES,CALORIES
 *   remind,ID,REPEAT,HH:MM,TYPE,STATUS,TEXT
 * Sleep and sport records are filtered by startTime and endTime of the query.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class CloudServer {
    private final List<String[]> records = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        String[] files = new String[args.length - 1];
        System.arraycopy(args, 1, files, 0, files.length);
        start(Integer.parseInt(args[0]), files);
        System.out.println("cloud stand-in on port " + args[0]);
    }

    /** serves the records of the files on localhost:port until stopped */
    public static HttpServer start(int port, String... files) throws IOException {
        CloudServer cloud = new CloudServer();
        for (String file : files) {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    cloud.records.add(line.trim().split(",", 7));
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", cloud::answer);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath();
        StringJoiner data = new StringJoiner(",", "[", "]");
        if (path.equals("/sleep")) {
            Map<String, StringJoiner> sessions = new LinkedHashMap<>();
            for (String[] r : records("sleep", 4, query)) {
                sessions.computeIfAbsent(r[1], k -> new StringJoiner(",", "{\"details\":[", "]}"))
                        .add("{\"id\":" + r[2] + ",\"status\":" + r[3] + ",\"startTime\":" + r[4] + "}");
            }
            sessions.values().forEach(session -> data.add(session.toString()));
        } else if (path.equals("/sport")) {
            for (String[] r : records("sport", 1, query)) {
                data.add("{\"time\":" + r[1] + ",\"steps\":" + r[2] + ",\"distance\":" + r[3] + ",\"calories\":" + r[4] + "}");
            }
        } else if (path.equals("/reminds")) {
            for (String[] r : records("remind", -1, query)) {
                data.add("{\"id\":\"" + r[1] + "\",\"repeat\":\"" + r[2] + "\",\"time\":\"" + r[3] + "\",\"type\":\""
                        + r[4] + "\",\"status\":\"" + r[5] + "\",\"text\":\"" + r[6].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = ("{\"result\":\"0\",\"message\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** the records of a kind whose time (field timeField; -1: none) lies in the query's range */
    private List<String[]> records(String kind, int timeField, Map<String, String> query) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) {
            if (r[0].equals(kind) && (timeField < 0 || (Long.parseLong(r[timeField]) >= Long.parseLong(query.get("startTime"))
                    && Long.parseLong(r[timeField]) <= Long.parseLong(query.get("endTime"))))) {
                found.add(r);
            }
        }
        return found;
    }
}
