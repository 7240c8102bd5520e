package cn.selnorex.pedometer.model;

/**
 * An hour of sport history from the cloud: the day count, the hour, steps, calories and distance
 * in metres.
 */
public class SportDataCache {
	/**
	 * A day count, matched against firstDay + i when building the day bars.
	 */
	public long sportDataDate;
	/**
	 * This is 0 to 23 and indexes 24-slot arrays.
	 */
	public int sportDataHour;
	public int sportDataSteps;
	public int sportDataCal;
	/**
	 * This is in metres; the day tab divides it by 1000 for kilometres.
	 */
	public float sportDataDis;

	public SportDataCache(long sportDataDate, int sportDataHour, int sportDataSteps, int sportDataCal,
			float sportDataDis) {
		this.sportDataDate = sportDataDate;
		this.sportDataHour = sportDataHour;
		this.sportDataSteps = sportDataSteps;
		this.sportDataCal = sportDataCal;
		this.sportDataDis = sportDataDis;
	}

	@Override
	public String toString() {
		return "SportDataCache [date=" + sportDataDate + ", hour=" + sportDataHour + ", steps=" + sportDataSteps
				+ ", cal=" + sportDataCal + ", dis=" + sportDataDis + "]";
	}
}
