package apps.utils;

import android.util.Log;

/**
 * Log wrapper of the app; messages go to android.util.Log while BuildConfig.DEBUG allows.
 */
public class Logger {

	public static void i(String tag, String msg) {
		// When DEBUG is false nothing is logged, though the caller still builds the message.
		if (cn.selnorex.pedometer.activity.BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
