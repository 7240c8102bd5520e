package apps.utils;

import android.content.Context;

/**
 * Helpers for dates, units and the stored sync ranges.
 */
public class CommonUtil {

	/** year of a "yyyy-MM-dd" date */
	public static int getIntYear(String date) {
		// Expects a "yyyy-MM-dd" text. A part that is not a number throws NumberFormatException.
		return Integer.parseInt(date.split("-")[0]);
	}

	/** month of a "yyyy-MM-dd" date */
	public static int getIntMonth(String date) {
		// Throws ArrayIndexOutOfBoundsException when the text has fewer than two '-' separators.
		return Integer.parseInt(date.split("-")[1]);
	}

	/** day of a "yyyy-MM-dd" date */
	public static int getIntDay(String date) {
		// Only the day part is trimmed, so trailing whitespace after the day is accepted but
		// spaces elsewhere are not.
		return Integer.parseInt(date.split("-")[2].trim());
	}

	public static double KM2Mile(double km) {
		// Miles per kilometre, so 10 km gives about 6.21 miles.
		return km * 0.621371192;
	}

	/**
	 * Loads the stored sport and sleep sync ranges into PublicData.
	 */
	public static void refreshCacheRegion(Context context) {
		PublicData.synSport_date_begin = readDay(context, "BEGIN_SYNSPORTDATE");
		PublicData.synSport_date_end = readDay(context, "END_SYNSPORTDATE");
		PublicData.synSleep_date_begin = readDay(context, "BEGIN_SYNSLEEPDATE");
		PublicData.synSleep_date_end = readDay(context, "END_SYNSLEEPDATE");
	}

	private static long readDay(Context context, String key) {
		Object day = ConfigHelper.getSharePref(context, "setting", key, ConfigHelper.DATA_INT);
		// A missing value reads as 0, which PublicData treats as nothing synced.
		return day == null ? 0 : (Integer) day;
	}

	/**
	 * Stores the synced sleep range, day counts, in the prefs and in PublicData.
	 */
	public static void setSynSleepDateToLocal(Context context, long begin, long end, long serverCurDate) {
		// Day counts since the epoch fit easily in an int, so the casts keep the value.
		ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSLEEPDATE", (int) begin);
		ConfigHelper.setSharePref(context, "setting", "END_SYNSLEEPDATE", (int) end);
		PublicData.synSleep_date_begin = begin;
		PublicData.synSleep_date_end = end;
	}
}
