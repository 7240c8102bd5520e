package cn.selnorex.pedometer.service;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns sleep records into sleep periods. Each record is the start of a state that lasts until the
 * next record.
 */
public class DataService {
	/** opens a sleep session; the wearer lies awake until the next record */
	public static final int SLEEP_START = 16;
	/** closes a sleep session: the moment of waking, nothing lasts from it */
	public static final int SLEEP_END = 17;
	public static final int SLEEP_LIGHT = 1;
	public static final int SLEEP_DEEP = 2;
	public static final int SLEEP_AWAKE = 3;

	/**
	 * Periods of the records, time stamps in milliseconds, under "AWAKE", "LIGHT" and "DEEP". The
	 * last record has no next one and gives no period, except an end, which gives an empty awake
	 * period at its time.
	 */
	public static Map<String, List<SleepTime>> getOneDaySleepTimeListlocal(List<SleepData> records) {
		Map<String, List<SleepTime>> map = new HashMap<String, List<SleepTime>>();
		map.put("AWAKE", new ArrayList<SleepTime>());
		map.put("LIGHT", new ArrayList<SleepTime>());
		map.put("DEEP", new ArrayList<SleepTime>());
		if (records == null) {
			return map;
		}
		// in time order; a session opens before a state that starts at the same moment
		records = new ArrayList<SleepData>(records);
		// On equal stamps SLEEP_START sorts first (false before true), so a state starting with
		// the session is measured from the start.
		Collections.sort(records, (a, b) -> a.sleep_time_stamp != b.sleep_time_stamp
				? Long.compare(a.sleep_time_stamp, b.sleep_time_stamp)
				: Boolean.compare(a.sleep_type != SLEEP_START, b.sleep_type != SLEEP_START));
		for (int i = 0; i < records.size(); i++) {
			SleepData data = records.get(i);
			long start = data.sleep_time_stamp;
			// An end gives a zero-length awake period, so it adds nothing to any total.
			if (data.sleep_type == SLEEP_END) {
				map.get("AWAKE").add(new SleepTime(start, start));
				continue;
			}
			// The last record has no next one, so it has no end and gives no period.
			if (i + 1 == records.size()) {
				break;
			}
			long end = records.get(i + 1).sleep_time_stamp;
			// A session start counts as awake until the next record. Types other than these give
			// no period.
			if (data.sleep_type == SLEEP_START || data.sleep_type == SLEEP_AWAKE) {
				map.get("AWAKE").add(new SleepTime(start, end));
			} else if (data.sleep_type == SLEEP_LIGHT) {
				map.get("LIGHT").add(new SleepTime(start, end));
			} else if (data.sleep_type == SLEEP_DEEP) {
				map.get("DEEP").add(new SleepTime(start, end));
			}
		}
		return map;
	}

	public static long totalLightSleep(Map<String, List<SleepTime>> map) {
		return total(map.get("LIGHT"));
	}

	public static long totalDeepSleep(Map<String, List<SleepTime>> map) {
		return total(map.get("DEEP"));
	}

	private static long total(List<SleepTime> periods) {
		long sum = 0;
		for (SleepTime period : periods) {
			// The unit is that of the stamps, milliseconds here.
			sum += period.endTime - period.startTime;
		}
		return sum;
	}

	/**
	 * The periods of downloaded records (time stamps in seconds), one map per session, keyed by
	 * the GMT day ("yyyy-MM-dd") on which the session opens.
	 */
	public static Map<String, Map<String, List<SleepTime>>> getOneDaySleepTimeListByDate(List<SleepData> records) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Map<String, Map<String, List<SleepTime>>> days = new LinkedHashMap<String, Map<String, List<SleepTime>>>();
		List<SleepData> session = new ArrayList<SleepData>();
		// The loop runs one step past the end to close the last session.
		for (int i = 0; i <= records.size(); i++) {
			// A new session begins at every SLEEP_START. Records before the first start form a
			// session of their own. When two sessions open on the same GMT day, the later one
			// replaces the earlier under that key.
			if (!session.isEmpty() && (i == records.size() || records.get(i).sleep_type == SLEEP_START)) {
				days.put(sdf.format(new Date(session.get(0).sleep_time_stamp)), getOneDaySleepTimeListlocal(session));
				session = new ArrayList<SleepData>();
			}
			if (i < records.size()) {
				SleepData data = records.get(i);
				// A copy is made, turning seconds into milliseconds, e.g. 86400 becomes
				// 86,400,000; the caller's records are left unchanged.
				session.add(new SleepData(data.id, data.sleep_type, data.sleep_time_stamp * 1000L));
			}
		}
		return days;
	}
}
