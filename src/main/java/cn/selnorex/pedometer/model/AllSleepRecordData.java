package cn.selnorex.pedometer.model;

/**
 * One bar of a sleep week or month chart: the hours slept and the day's label.
 */
public class AllSleepRecordData {
	public double dsleeps;
	public String date;

	public AllSleepRecordData(int hours, String date) {
		// The int hours are widened, so the constructor gives only whole hours.
		this.dsleeps = hours;
		this.date = date;
	}

	@Override
	public String toString() {
		return "AllSleepRecordData [dsleeps=" + dsleeps + ", date=" + date + "]";
	}
}
