package cn.selnorex.pedometer.model;

/**
 * A sleep period on the chart, in pixels; type 1 awake, 2 light, 3 deep.
 */
public class SleepTypeData {
	public int startTimePx;
	public int endTimePx;
	/**
	 * This numbering differs from DataService, where 1 is light and 3 is awake.
	 */
	public int type;
}
