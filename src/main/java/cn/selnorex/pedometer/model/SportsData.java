/*
 * Holds one band sport record: its type, time stamp, steps, energy and calories, plus an id.
 */
package cn.selnorex.pedometer.model;

/**
 * A sport record from the band, time stamp in seconds.
 */
public class SportsData {
	/**
	 * Stays 0 from the five-argument constructor; only the six-argument one sets it.
	 */
	public int id;
	public int sport_type;
	public long sport_time_stamp;
	public int sport_steps;
	public int sport_energy;
	public int sport_cal;

	public SportsData(int sport_type, long sport_time_stamp, int sport_steps, int sport_energy, int sport_cal) {
		this.sport_type = sport_type;
		this.sport_time_stamp = sport_time_stamp;
		this.sport_steps = sport_steps;
		this.sport_energy = sport_energy;
		this.sport_cal = sport_cal;
	}

	public SportsData(int id, int sport_type, long sport_time_stamp, int sport_steps, int sport_energy,
			int sport_cal) {
		// Delegates first, so both constructors fill the five shared fields the same way.
		this(sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal);
		this.id = id;
	}

	@Override
	public String toString() {
		// Leaves out energy and calories.
		return "SportsData [id=" + id + ", sport_type=" + sport_type + ", sport_time_stamp=" + sport_time_stamp
				+ ", sport_steps=" + sport_steps + "]";
	}
}
