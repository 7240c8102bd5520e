/*
 * Charts the calories of the seven days ending today against the calories goal. daysBack(7) is six
 * days ago, days gets true so entries carry calories, and a null return waits for the download.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.CaloriesRecordWeekView;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.List;

/**
 * Calories of the last seven days, against the calories goal.
 */
public class TabSportsNewCaloriesWeekActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		List<AllRecordData> days = days(daysBack(7), 7, true);
		if (days == null) {
			return null;
		}
		CaloriesRecordWeekView view = new CaloriesRecordWeekView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (4 * scale));
		view.setData(days);
		view.setStandard(goal("total_target_calories_key"));
		return view;
	}
}
