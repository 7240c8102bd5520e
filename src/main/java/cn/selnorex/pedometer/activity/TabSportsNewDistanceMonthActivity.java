/*
 * Charts each day of the current month against the distance goal; days is called with false, and
 * every entry also carries that day's distance in metres. getActualMaximum gives the month's
 * length, such as 31 for March, and a null return waits for the download.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.DistanceRecordMonthView;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.Calendar;
import java.util.List;

/**
 * Distance of each day of this month, against the distance goal.
 */
public class TabSportsNewDistanceMonthActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		Calendar first = monthStart();
		List<AllRecordData> days = days(first, first.getActualMaximum(Calendar.DAY_OF_MONTH), false);
		if (days == null) {
			return null;
		}
		DistanceRecordMonthView view = new DistanceRecordMonthView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (1 * scale));
		view.setData(days);
		view.setStandard(goal("total_target_distance_key"));
		return view;
	}
}
