/*
 * Shows the length and chart of the latest sleep session, and opens the sleep week and month
 * charts on tap. showNight reads yesterday and today from the sleep cache, cuts the records down
 * to the last session and sums light and deep sleep. While those days are not local it draws
 * nothing, and the download-OK receiver calls it again.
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

import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Tab b: the last night's sleep from the sleep cache, and the way to the sleep week and month.
 */
public class TabSportsNewSleepDayActivity extends Fragment {
	public static float scale;

	private DBService dbService;
	private View view;

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showNight();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sleeps_view_new_day, container, false);
		scale = getResources().getDisplayMetrics().density;
		dbService = new DBService(getActivity());
		view.findViewById(R.id.layout_sleep_7day).setOnClickListener(
				v -> startActivity(new Intent(getActivity(), TabSportsNewSleepWeekActivity.class)));
		view.findViewById(R.id.sleep_layout_months).setOnClickListener(
				v -> startActivity(new Intent(getActivity(), TabSportsNewSleepMonthActivity.class)));
		// Registered before the first draw and unregistered in onDestroyView, so each view listens
		// only while it exists.
		getActivity().registerReceiver(downloadReceiver, TabSportsNewChartActivity.downloadOkFilter(), Context.RECEIVER_NOT_EXPORTED);
		showNight();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(downloadReceiver);
		super.onDestroyView();
	}

	/** the last session of yesterday and today, from its opening on */
	private void showNight() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar day = Calendar.getInstance();
		String today = sdf.format(day.getTime());
		day.add(Calendar.DATE, -1);
		int[] result = new int[1];
		List<SleepData> records = dbService.getSleepCacheDataList(sdf.format(day.getTime()), today, result);
		// Not local yet: nothing changes until a download broadcast calls showNight again.
		if (result[0] != DBService.DATA_IN_LOCAL) {
			return;
		}
		// Stays 0 when no record opens a session, and then every record with a non-negative time
		// stamp is kept below.
		long opened = 0;
		for (SleepData record : records) {
			// The start latest in list order wins, which is the latest session only if the cache
			// returns records in time order.
			if (record.sleep_type == DataService.SLEEP_START) {
				opened = record.sleep_time_stamp;
			}
		}
		List<SleepData> last = new ArrayList<SleepData>();
		for (SleepData record : records) {
			// The >= keeps the start record itself, so the session begins with its awake period.
			if (record.sleep_time_stamp >= opened) {
				last.add(record);
			}
		}
		Map<String, List<SleepTime>> night = DataService.getOneDaySleepTimeListlocal(last);
		// Awake time is left out; 27,000,000 ms of light and deep sleep gives 450 minutes, shown
		// as 7 hours 30 minutes.
		long minutes = (DataService.totalLightSleep(night) + DataService.totalDeepSleep(night)) / 60000;
		((TextView) view.findViewById(R.id.textview_sleep_time)).setText(minutes / 60 + " "
				+ getString(R.string.sleeps_hint_hours) + " " + minutes % 60 + " " + getString(R.string.sleeps_hint_mins));

		int width = getResources().getDisplayMetrics().widthPixels;
		SleepRecordView chart = new SleepRecordView(getActivity());
		chart.setContentSize(width, width / 2);
		chart.setData(night);
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.fl_sleeps);
		frame.removeAllViews();
		// Unlike the step and distance frames, this frame is exactly as tall as the chart, width /
		// 2.
		frame.addView(chart, new FrameLayout.LayoutParams(width, width / 2));
	}
}
