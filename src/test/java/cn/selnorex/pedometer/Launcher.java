package cn.selnorex.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (the manifest's launcher activity), runs the main looper until the
 * splash has ended and prints the activity that then shows, with the texts of its views. Not part of
 * the test run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws ClassNotFoundException {
        // The service is connected before the launcher activity is built.
        App.connectBluetoothService();
        Intent launch = App.app().getPackageManager().getLaunchIntentForPackage(App.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("started: " + type.getSimpleName());
        // 2 s covers the splash, the same wait StartTest uses.
        App.idleFor(2000);
        // A finished splash has started the next activity, which is opened here.
        Activity shown = splash.isFinishing() ? App.open(splash).get() : splash;
        System.out.println("showing: " + shown.getClass().getSimpleName() + " (" + type.getSimpleName()
                + (splash.isFinishing() ? " has finished)" : " is still open)"));
        print(shown.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Only TextViews on screen are printed. The indent stays the same at every depth, so the
        // output is a flat list.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
