package cn.selnorex.pedometer.model;

/**
 * A period of one sleep state, in milliseconds.
 */
public class SleepTime {
	public long startTime;
	/**
	 * For a session end, endTime equals startTime.
	 */
	public long endTime;

	public SleepTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
