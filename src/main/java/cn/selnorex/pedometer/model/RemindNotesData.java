/*
 * Holds one reminder: its type, text, time of day, weekday flags and a set-ok flag.
 */
package cn.selnorex.pedometer.model;

/**
 * A reminder as tb_remind_notes stores it; remind_id -1 is a reminder not stored yet.
 */
public class RemindNotesData {
	/**
	 * The constructor overwrites this default, so callers must pass -1 themselves for an unsaved
	 * reminder.
	 */
	public int remind_id = -1;
	public int remind_type;
	public String remind_text;
	public int remind_time_hours;
	public int remind_time_minutes;
	/** seven flags, Sunday first and Monday last */
	public String remind_week;
	public int remind_set_ok;

	public RemindNotesData(int remind_id, int remind_type, String remind_text, int remind_time_hours,
			int remind_time_minutes, String remind_week, int remind_set_ok) {
		this.remind_id = remind_id;
		this.remind_type = remind_type;
		this.remind_text = remind_text;
		this.remind_time_hours = remind_time_hours;
		this.remind_time_minutes = remind_time_minutes;
		this.remind_week = remind_week;
		this.remind_set_ok = remind_set_ok;
	}

	@Override
	public String toString() {
		// Leaves out remind_text and prints the time unpadded, so 7 hours and 5 minutes show as
		// 7:5.
		return "RemindNotesData [remind_id=" + remind_id + ", remind_type=" + remind_type + ", remind_time="
				+ remind_time_hours + ":" + remind_time_minutes + ", remind_week=" + remind_week + ", remind_set_ok="
				+ remind_set_ok + "]";
	}
}
