package cn.selnorex.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.SplashActivity;
import cn.selnorex.pedometer.service.BluetoothLeService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cloud.CloudServer;

/**
 * Starts the app as Android does, from SplashActivity, and does for the tests what Android and the
 * network do: binds services, runs started services, and serves the cloud stand-in.
 */
public final class App {
    /** the port in res/raw/server */
    static final int CLOUD_PORT = 18089;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** the splash, then the MainActivity it opens */
    static MainActivity start() {
        connectBluetoothService();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time let the splash's posted work start MainActivity before
        // open reads that start.
        idleFor(2000);
        return (MainActivity) open(splash).get();
    }

    /** builds and shows the activity that the given one started last */
    static ActivityController<? extends Activity> open(Activity from) {
        // This consumes the start; with none pending the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** bindService of BluetoothLeService reaches a running one, as on a device */
    static void connectBluetoothService() {
        // Any bindService of that component gets the binder of a BluetoothLeService already
        // created here.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }

    /** runs the service of that type that the app started first */
    static <T extends Service> T runStartedService(Class<T> type) {
        // Starts of other services are consumed and lost. When no start matches, the intent runs
        // out to null and this throws.
        Intent intent = shadowOf(app()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        T service = Robolectric.buildService(type, intent).create().get();
        // buildService().create() does not deliver the start command, so it is called here once,
        // as start id 1.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** idles the main looper until the condition holds (a cloud reply comes on another thread) */
    static void waitFor(BooleanSupplier condition) {
        // Waits 10 s of real time at most. The sleep lets the network thread work, and 200 ms of
        // looper time runs what it posted, including 100 ms delays.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(200);
        }
    }

    /** whether the app has sent a broadcast of the action */
    static boolean broadcast(String action) {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** the cloud stand-in on the app's port, serving the given record lines */
    static HttpServer cloud(String... lines) throws IOException {
        // The record file lives until the JVM exits.
        File file = File.createTempFile("records", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return CloudServer.start(CLOUD_PORT, file.getPath());
    }
}
