/*
 * Charts the calories of every day of the current month against the calories goal; days is called
 * with true, so each entry's steps field carries calories. getActualMaximum gives the month's
 * length, such as 30 for April, and a null return waits for the download.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.CaloriesRecordMonthView;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.Calendar;
import java.util.List;

/**
 * Calories of each day of this month, against the calories goal.
 */
public class TabSportsNewCaloriesMonthActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		Calendar first = monthStart();
		List<AllRecordData> days = days(first, first.getActualMaximum(Calendar.DAY_OF_MONTH), true);
		if (days == null) {
			return null;
		}
		CaloriesRecordMonthView view = new CaloriesRecordMonthView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (1 * scale));
		view.setData(days);
		view.setStandard(goal("total_target_calories_key"));
		return view;
	}
}
