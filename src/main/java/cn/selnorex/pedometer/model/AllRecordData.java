package cn.selnorex.pedometer.model;

/**
 * One bar of a week or month chart: a day's steps (or calories), its distance in metres and its
 * label.
 */
public class AllRecordData {
	/**
	 * This holds calories when the chart is of calories.
	 */
	public int steps;
	/**
	 * It stays 0 unless set, because the constructor leaves it out.
	 */
	public int dist;
	public String date;

	public AllRecordData(int steps, String date) {
		this.steps = steps;
		this.date = date;
	}

	@Override
	public String toString() {
		return "AllRecordData [steps=" + steps + ", dist=" + dist + ", date=" + date + "]";
	}
}
