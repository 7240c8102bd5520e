/*
 * Charts the steps of the seven days ending today, with no goal line. Unlike the other week
 * charts, the list goes in through setData2, and a null return waits for the download.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.StepRecordWeekView;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.List;

/**
 * Steps of the last seven days.
 */
public class TabSportsNewStepWeekActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		List<AllRecordData> days = days(daysBack(7), 7, false);
		if (days == null) {
			return null;
		}
		StepRecordWeekView view = new StepRecordWeekView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (4 * scale));
		view.setData2(days);
		return view;
	}
}
