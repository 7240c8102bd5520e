/*
 * Shows today's step total with hourly step and distance charts, and opens the other sport charts
 * when their panels are tapped. onCreateView wires the taps, registers for the download-OK
 * broadcasts and draws once. While today is not yet local, the draw is skipped and a broadcast
 * redraws later. Each draw rebuilds both charts and replaces what their frames held.
 */
package cn.selnorex.pedometer.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.selnorex.pedometer.UI.DistanceRecordDayView;
import cn.selnorex.pedometer.UI.StepRecordView;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.DBService;

import java.util.List;

/**
 * Tab a: today's steps and distance per hour, and the way to the other sport charts.
 */
public class TabSportsNewActivity extends Fragment {
	/**
	 * Display density, reset in each onCreateView; spacings and the frame padding are multiplied
	 * by it to get pixels.
	 */
	public static float scale;

	private DBService dbService;
	private View view;

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showToday();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sports_view_new, container, false);
		scale = getResources().getDisplayMetrics().density;
		dbService = new DBService(getActivity());
		link(R.id.ll_steps_sub, TabSportsNewStepWeekActivity.class);
		link(R.id.rl_steps_right, TabSportsNewStepMonthActivity.class);
		link(R.id.ll_distances_sub, TabSportsNewDistanceWeekActivity.class);
		link(R.id.rl_distances_right, TabSportsNewDistanceMonthActivity.class);
		link(R.id.ll_calories_left, TabSportsNewCaloriesDayActivity.class);
		link(R.id.ll_calories_sub, TabSportsNewCaloriesWeekActivity.class);
		link(R.id.rl_calories_right, TabSportsNewCaloriesMonthActivity.class);
		// Registered before the first draw, so a download-OK broadcast sent after that draw is
		// still heard; onDestroyView unregisters it.
		getActivity().registerReceiver(downloadReceiver, TabSportsNewChartActivity.downloadOkFilter(), Context.RECEIVER_NOT_EXPORTED);
		showToday();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(downloadReceiver);
		super.onDestroyView();
	}

	private void link(int id, final Class<?> chart) {
		view.findViewById(id).setOnClickListener(v -> startActivity(new Intent(getActivity(), chart)));
	}

	private void showToday() {
		List<SportDataCache> hours = TabSportsNewChartActivity.hoursOfToday(dbService);
		// Null while today is not local; the receiver calls showToday again after a download
		// finishes.
		if (hours == null) {
			return;
		}
		// One slot per hour; sportDataHour must lie in 0 to 23 or the indexing below throws.
		int[] steps = new int[24];
		float[] km = new float[24];
		int total = 0;
		for (SportDataCache hour : hours) {
			steps[hour.sportDataHour] += hour.sportDataSteps;
			// Float division turns metres into kilometres, so 1500 m adds 1.5 to its hour.
			km[hour.sportDataHour] += hour.sportDataDis / 1000;
			total += hour.sportDataSteps;
		}
		((TextView) view.findViewById(R.id.textview_today_steps)).setText(total + " " + getString(R.string.steps));
		int width = getResources().getDisplayMetrics().widthPixels;

		StepRecordView stepView = new StepRecordView(getActivity());
		stepView.setContentSize(width, width / 2);
		stepView.setSpace((int) (2 * scale));
		stepView.setData(steps);
		show(R.id.fl_steps, stepView, width);

		DistanceRecordDayView distanceView = new DistanceRecordDayView(getActivity());
		distanceView.setContentSize(width, width / 2);
		distanceView.setSpace((int) (2 * scale));
		distanceView.setData(km);
		show(R.id.fl_distances, distanceView, width);
	}

	private void show(int id, View chart, int width) {
		FrameLayout frame = (FrameLayout) view.findViewById(id);
		// Clears the previous chart so a redraw replaces it instead of stacking another.
		frame.removeAllViews();
		// The frame is 20 dp taller than the chart content: at width 1080 and density 3 the chart
		// is 1080 by 540 and the frame 1080 by 600.
		frame.addView(chart, new FrameLayout.LayoutParams(width, width / 2 + (int) (20 * scale)));
	}
}
