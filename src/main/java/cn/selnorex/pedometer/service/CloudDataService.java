package cn.selnorex.pedometer.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import apps.utils.ConfigHelper;

import cn.selnorex.pedometer.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Queries the cloud on a background thread. The reply body is kept in respondBody and the handler
 * is told with what 0 when the request succeeded, or the HTTP status (-1 without an answer).
 */
public class CloudDataService {
	private static final String TAG = "CloudDataService";

	/**
	 * This is written on the request thread; read it after the handler gets 0. A failed request
	 * leaves the previous body in place.
	 */
	public String respondBody = "";

	private Context context;
	private Handler handler;
	private String server = "";
	private String userId = "";
	private String token = "";

	public CloudDataService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * A value of the app's server setting (res/raw/server): "url" of the cloud, "firmware" the
	 * newest band firmware it offers.
	 */
	public static String getServerSetting(Context context, String key) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.server);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "server setting unreadable", e);
		}
		// When the resource is unreadable, every key gives "".
		return properties.getProperty(key, "");
	}

	/**
	 * Loads what the requests need: the cloud's address, the user and the token.
	 */
	public void setData() {
		// This must run before any request. Otherwise server is "", the URL is malformed, and the
		// handler gets -1.
		server = getServerSetting(context, "url");
		userId = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
		token = (String) ConfigHelper.getSharePref(context, "setting", "access_token_key", ConfigHelper.DATA_STRING);
	}

	/** sleep records from startTime to endTime, in milliseconds */
	public void getCloudSleepRecordData(long startTime, long endTime) {
		request("sleep?startTime=" + startTime + "&endTime=" + endTime);
	}

	/** hourly sport records from startTime to endTime, in milliseconds */
	public void getCloudSportRecordData(long startTime, long endTime) {
		request("sport?startTime=" + startTime + "&endTime=" + endTime);
	}

	/** the user's reminders */
	public void getCloudRemindsData() {
		// The query ends in "?" so that the "&userId" appended by request follows it, as it does
		// in the other queries.
		request("reminds?");
	}

	private void request(final String query) {
		new Thread(() -> {
			int status;
			try {
				URL url = new URL(server + query + "&userId=" + URLEncoder.encode(userId, "UTF-8")
						+ "&token=" + URLEncoder.encode(token, "UTF-8"));
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// 10 s to connect, and 20 s for each read.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				// A status other than 200 is passed on as is, e.g. 404, and the body is not read.
				status = connection.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = connection.getInputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						body.write(buffer, 0, n);
					}
					in.close();
					respondBody = body.toString("UTF-8");
					// 0 marks success; it cannot clash with an HTTP status, since those start at
					// 100.
					status = 0;
				}
				connection.disconnect();
			} catch (IOException e) {
				Log.e(TAG, "request failed: " + query, e);
				// -1 covers a bad URL, a timeout, and a read failure after a 200.
				status = -1;
			}
			// what is the status; the message is handled on the handler's own thread.
			handler.sendEmptyMessage(status);
		}).start();
	}
}
