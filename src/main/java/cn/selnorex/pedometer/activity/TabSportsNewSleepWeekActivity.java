package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.AllSleepRecordView;

import java.util.Date;

/**
 * Hours slept on each day of this week, Monday first, against the sleep goal.
 */
public class TabSportsNewSleepWeekActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		AllSleepRecordView view = new AllSleepRecordView(this);
		view.setContentSize(chartWidth, chartHeight);
		// A 4 dp gap for seven bars.
		view.setSpace((int) (4 * scale));
		// This never returns null, so the chart shows at once and is rebuilt on every OK
		// broadcast.
		view.setData(dbService.getAllSleepRecordDataList(0, 7, new Date()));
		view.setStandard(goal("total_target_sleep_key"));
		return view;
	}
}
