package apps.utils;

import android.content.Context;

/**
 * Values shared by the screens and services of the app.
 */
public class PublicData {

	/**
	 * Set by SplashActivity and again by MainActivity.
	 */
	public static Context appContext2;
	/**
	 * Holds the MainActivity once it is created.
	 */
	public static Context mainContext;

	/** a band is bound to this account */
	public static boolean BindingPedometer = false;

	/** day counts of the locally synced sport and sleep history; 0 or less: nothing synced */
	public static long synSport_date_begin = 0;
	/**
	 * Written by CommonUtil.refreshCacheRegion and setSynSleepDateToLocal.
	 */
	public static long synSport_date_end = 0;
	public static long synSleep_date_begin = 0;
	public static long synSleep_date_end = 0;

	/** goals from the cloud */
	public static int cloud_goal_step;
	public static int cloud_goal_dis;
	public static int cloud_goal_cal;
	public static int cloud_goal_sleep;
	public static int cloud_goal_activity;

	/** indexes chosen on the height wheels */
	public static int heightVal_int;
	public static int heightVal_dec;
	public static int heightVal_unit;

	/** height wheels: feet and inches */
	public static String[] arrHeightFt_Int = range(1, 8, "'");
	public static String[] arrHeightFt_Dec = range(0, 11, "\"");
	/** height wheels: centimetres and millimetres */
	public static String[] arrHeight_Int = range(50, 250, "");
	public static String[] arrHeight_Dec = range(0, 9, "");

	private static String[] range(int from, int to, String suffix) {
		// Both ends are included, so the length is to - from + 1, for example 8 for 1 to 8.
		String[] arr = new String[to - from + 1];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (from + i) + suffix;
		}
		return arr;
	}
}
