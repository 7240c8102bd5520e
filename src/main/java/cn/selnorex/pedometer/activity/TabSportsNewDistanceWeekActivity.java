/*
 * Charts the seven days ending today against the distance goal, with daysBack(7) being six days
 * ago. Each entry from days carries its distance in metres, and a null return leaves the screen
 * waiting for the download.
 */
package cn.selnorex.pedometer.activity;

import android.view.View;

import cn.selnorex.pedometer.UI.DistanceRecordWeekView;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.List;

/**
 * Distance of the last seven days, against the distance goal.
 */
public class TabSportsNewDistanceWeekActivity extends TabSportsNewChartActivity {
	public static float scale;

	@Override
	protected View createChart() {
		scale = getResources().getDisplayMetrics().density;
		List<AllRecordData> days = days(daysBack(7), 7, false);
		if (days == null) {
			return null;
		}
		DistanceRecordWeekView view = new DistanceRecordWeekView(this);
		view.setContentSize(chartWidth, chartHeight);
		view.setSpace((int) (4 * scale));
		view.setData(days);
		view.setStandard(goal("total_target_distance_key"));
		return view;
	}
}
