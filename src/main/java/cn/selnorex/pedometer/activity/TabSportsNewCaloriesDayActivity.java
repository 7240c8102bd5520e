/*
 * Charts today's calories per hour by summing the hourly cache rows into 24 slots by
 * sportDataHour, drawn at the base screen's chart size. Returning null while today is not local
 * leaves the screen waiting for the download broadcast.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.CaloriesRecordDayView;
import cn.selnorex.pedometer.model.SportDataCache;

import java.util.List;

/**
 * Calories of today, per hour.
 */
public class TabSportsNewCaloriesDayActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		List<SportDataCache> hours = hoursOfToday(dbService);
		if (hours == null) {
			return null;
		}
		int[] calories = new int[24];
		for (SportDataCache hour : hours) {
			calories[hour.sportDataHour] += hour.sportDataCal;
		}
		CaloriesRecordDayView view = new CaloriesRecordDayView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (2 * scale));
		view.setData(calories);
		return view;
	}
}
