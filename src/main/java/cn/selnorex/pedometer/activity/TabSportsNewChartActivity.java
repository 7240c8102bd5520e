package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import apps.utils.ConfigHelper;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A chart screen of the history. The chart is built when its data is local; when the query starts
 * a download instead, the screen waits for the download's OK broadcast and builds it then.
 */
public abstract class TabSportsNewChartActivity extends Activity {
	protected DBService dbService;
	protected int chartWidth;
	protected int chartHeight;

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showChart();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbService = new DBService(this);
		chartWidth = getResources().getDisplayMetrics().widthPixels;
		// The chart is two thirds as high as the screen is wide, e.g. 1080 px wide gives 720 px
		// high.
		chartHeight = chartWidth * 2 / 3;
		// The receiver is registered before the first showChart, so an OK that arrives after the
		// query still rebuilds the chart.
		registerReceiver(downloadReceiver, downloadOkFilter(), RECEIVER_NOT_EXPORTED);
		showChart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	private void showChart() {
		View chart = createChart();
		if (chart != null) {
			// A null chart keeps the current content until an OK broadcast calls showChart again.
			setContentView(chart);
		}
	}

	/** the chart, or null while its data is being downloaded */
	protected abstract View createChart();

	/** a goal from the "setting" prefs */
	protected int goal(String key) {
		return (Integer) ConfigHelper.getSharePref(this, "setting", key, ConfigHelper.DATA_INT);
	}

	static IntentFilter downloadOkFilter() {
		// A sport or a sleep download both rebuild the chart, whichever chart it is.
		IntentFilter filter = new IntentFilter(DownloadSportDataService.DOWNLOAD_DATA_OK);
		filter.addAction(DownloadSleepDataService.DOWNLOAD_DATA_OK);
		return filter;
	}

	/** today's hours from the sport cache, or null when today is not local */
	static List<SportDataCache> hoursOfToday(DBService dbService) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int[] result = new int[1];
		List<SportDataCache> hours = dbService.getCacheDataByHours(today, today, result);
		// result[0] is filled by the query. The hours are returned only when they are local.
		return result[0] == DBService.DATA_IN_LOCAL ? hours : null;
	}

	/**
	 * count days from first on, from the sport cache: steps (or calories, in steps), distance in
	 * metres and the "M/dd" label; null when the days are not local.
	 */
	protected List<AllRecordData> days(Calendar first, int count, boolean calories) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat label = new SimpleDateFormat("M/dd");
		Calendar day = (Calendar) first.clone();
		String start = sdf.format(day.getTime());
		// The last day is first + count - 1, e.g. the 1st with count 31 gives the 31st.
		day.add(Calendar.DATE, count - 1);
		int[] result = new int[1];
		List<SportDataCache> cache = dbService.getCacheDataByDay(start, sdf.format(day.getTime()), result);
		if (result[0] != DBService.DATA_IN_LOCAL) {
			return null;
		}
		long firstDay;
		try {
			// start is read as midnight GMT, so firstDay is in the same day count as
			// sportDataDate, and day i matches firstDay + i.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			firstDay = TimesrUtils.getUnixDate(sdf.parse(start).getTime() / 1000);
		} catch (ParseException e) {
			return null;
		}
		List<AllRecordData> list = new ArrayList<AllRecordData>();
		// Restart from first for the labels, because day was moved to the last day.
		day = (Calendar) first.clone();
		for (int i = 0; i < count; i++) {
			AllRecordData data = new AllRecordData(0, label.format(day.getTime()));
			for (SportDataCache hour : cache) {
				// When several records fall on one day, the last one wins; they are not summed. A
				// day without a record keeps 0 steps and 0 distance.
				if (hour.sportDataDate == firstDay + i) {
					data.steps = calories ? hour.sportDataCal : hour.sportDataSteps;
					// The distance is cut to whole metres.
					data.dist = (int) hour.sportDataDis;
				}
			}
			list.add(data);
			day.add(Calendar.DATE, 1);
		}
		return list;
	}

	/** the first of count days that end today */
	static Calendar daysBack(int count) {
		Calendar first = Calendar.getInstance();
		// Count 7 moves back 6 days, so today is the seventh day.
		first.add(Calendar.DATE, 1 - count);
		return first;
	}

	/** the first day of this month */
	static Calendar monthStart() {
		Calendar first = Calendar.getInstance();
		// The time of day is kept; only the date is used.
		first.set(Calendar.DAY_OF_MONTH, 1);
		return first;
	}
}
