package apps.utils;

import java.util.Calendar;

/**
 * Time conversions used by the local store.
 */
public class TimesrUtils {

	/**
	 * Day count since the epoch of a time given in seconds.
	 */
	public static long getUnixDate(long seconds) {
		// Integer division truncates, so 86399 gives day 0 and 86400 gives day 1. The day boundary
		// is UTC midnight, not local midnight.
		return seconds / 86400;
	}

	/**
	 * 00:00 of the calendar's day, in seconds.
	 */
	public static int getTimesMorning(Calendar cal) {
		// Works on a clone so the caller's calendar is left unchanged.
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return (int) (c.getTimeInMillis() / 1000);
	}

	/**
	 * 00:00 of the day after the calendar's day, in seconds.
	 */
	public static int getTimesNight(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		// Adding one DATE rolls over month and year ends. On clock-change days the result can be
		// 23 or 25 hours after the morning.
		c.add(Calendar.DATE, 1);
		return getTimesMorning(c);
	}
}
