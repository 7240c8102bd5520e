/*
 * Charts the steps of every day of the current month, with no goal line. days gets false so
 * entries carry steps, the month's length comes from getActualMaximum, and a null return waits for
 * the download.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.AllMonthStepRecordView;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.Calendar;
import java.util.List;

/**
 * Steps of each day of this month.
 */
public class TabSportsNewStepMonthActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		Calendar first = monthStart();
		List<AllRecordData> days = days(first, first.getActualMaximum(Calendar.DAY_OF_MONTH), false);
		if (days == null) {
			return null;
		}
		AllMonthStepRecordView view = new AllMonthStepRecordView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (1 * scale));
		view.setData(days);
		return view;
	}
}
