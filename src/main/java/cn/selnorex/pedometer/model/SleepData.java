package cn.selnorex.pedometer.model;

/**
 * A sleep record: the start of a sleep state (DataService names the states).
 */
public class SleepData {
	public int id;
	public int sleep_type;
	/**
	 * Downloaded records carry seconds; getOneDaySleepTimeListByDate turns them into milliseconds.
	 */
	public long sleep_time_stamp;

	public SleepData(int id, int sleep_type, long sleep_time_stamp) {
		this.id = id;
		this.sleep_type = sleep_type;
		this.sleep_time_stamp = sleep_time_stamp;
	}

	@Override
	public String toString() {
		return "SleepData [id=" + id + ", sleep_type=" + sleep_type + ", sleep_time_stamp=" + sleep_time_stamp + "]";
	}
}
