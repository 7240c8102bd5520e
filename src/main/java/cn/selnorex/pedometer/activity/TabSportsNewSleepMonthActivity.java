/*
 * Charts hours slept per day of the current month against the sleep goal. The list comes straight
 * from DBService with the month's length as count, so createChart never returns null and the
 * screen is drawn at once.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.AllMonthSleepRecordView;

import java.util.Calendar;

/**
 * Hours slept on each day of this month, against the sleep goal.
 */
public class TabSportsNewSleepMonthActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		AllMonthSleepRecordView view = new AllMonthSleepRecordView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (1 * scale));
		view.setData(dbService.getAllMonthSleepRecordDataList(0,
				monthStart().getActualMaximum(Calendar.DAY_OF_MONTH), null));
		view.setStandard(goal("total_target_sleep_key"));
		return view;
	}
}
