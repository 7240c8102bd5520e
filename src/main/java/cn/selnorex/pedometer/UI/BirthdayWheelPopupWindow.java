/*
 * Shows a bottom popup with three wheel pickers for a birth year, month and day, filled from
 * caller-supplied label arrays and start positions. One scroll listener is attached to all three
 * wheels, and ids 1, 2 and 3 let it tell them apart. The day wheel is built by updateDays, which
 * reads the year and month wheels, so those two are set up first. Calling updateDays again after a
 * year or month change cuts the day list to that month's length. Releasing a touch above the
 * picker panel dismisses the popup.
 */
package cn.selnorex.pedometer.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.selnorex.pedometer.activity.R;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class BirthdayWheelPopupWindow extends PopupWindow
{

	private View mMenuView;

	private WheelView wheelYearView;

	private WheelView wheelMonthView;

	private WheelView wheelDayView;

	private ArrayWheelAdapter<String> dayAdapter;

	private String[] arrDay;

	private Activity context;

	public BirthdayWheelPopupWindow(Activity context, String[] arrYear, int currentYearItem, String[] arrMonth,
			int currentMonthItem, String[] arrDay, int currentDayItem, int visibleItems,
			OnWheelScrollListener wheelScrollListener)
	{
		super(context);
		this.context = context;
		this.arrDay = arrDay;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.wheel_birthday_view, null);

		wheelYearView = (WheelView) mMenuView.findViewById(R.id.year);
		wheelMonthView = (WheelView) mMenuView.findViewById(R.id.month);
		wheelDayView = (WheelView) mMenuView.findViewById(R.id.day);

		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(context, arrYear);
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		yearAdapter.setItemTextResource(R.id.text);
		wheelYearView.setViewAdapter(yearAdapter);
		wheelYearView.setVisibleItems(visibleItems);
		wheelYearView.setCurrentItem(currentYearItem);
		wheelYearView.addScrollingListener(wheelScrollListener);
		wheelYearView.setId(1);

		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(context, arrMonth);
		monthAdapter.setItemResource(R.layout.wheel_text_item);
		monthAdapter.setItemTextResource(R.id.text);
		wheelMonthView.setViewAdapter(monthAdapter);
		wheelMonthView.setVisibleItems(visibleItems);
		wheelMonthView.setCurrentItem(currentMonthItem);
		wheelMonthView.addScrollingListener(wheelScrollListener);
		wheelMonthView.setId(2);

		// Must run after the year and month positions are set, because it reads them to size the
		// day list; it also installs the day adapter that the next lines configure.
		updateDays();
		wheelDayView.setVisibleItems(visibleItems);
		wheelDayView.setCurrentItem(currentDayItem);
		wheelDayView.addScrollingListener(wheelScrollListener);
		wheelDayView.setId(3);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// The panel's top edge inside the inflated view; a touch whose y is above it lands
				// on the translucent backdrop.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					if ( y < height )
					{
						dismiss();
					}
				}
				// Consuming every event, including ACTION_DOWN, is what makes Android deliver the
				// later ACTION_UP to this listener.
				return true;
			}
		});

	}

	@SuppressLint("NewApi")
	public void updateDays()
	{
		Calendar calendar = Calendar.getInstance();

		// start from the first day so a short month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Year wheel index n is taken as year 1990 + n, so arrYear is read as starting at 1990.
		calendar.set(Calendar.YEAR, 1990 + wheelYearView.getCurrentItem());
		// Calendar.MONTH is zero-based, so month wheel index 0 is the first month.
		calendar.set(Calendar.MONTH, wheelMonthView.getCurrentItem());
		// For example, month index 1 in a leap year gives 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps only the first maxDays labels of arrDay for the day wheel.
		dayAdapter = new ArrayWheelAdapter<String>(context, Arrays.copyOf(arrDay, maxDays));
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		wheelDayView.setViewAdapter(dayAdapter);
		// Clamps the selected day to the new month, e.g. index 30 (day 31) in a 30-day month gives
		// curDay 30 and index 29, reached with an animated scroll.
		int curDay = Math.min(maxDays, wheelDayView.getCurrentItem() + 1);
		wheelDayView.setCurrentItem(curDay - 1, true);
	}
}
