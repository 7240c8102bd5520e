/*
 * Draws a seven-day bar chart of daily distances, with a draggable vertical marker and the
 * selected day's distance as a label at the top. Callers call setContentSize first, then setSpace
 * to derive bar width and offsets. setData comes next, since it needs mHeight and textOffsetY to
 * turn each distance into a bar top. setStandard runs last, since it needs maxData from setData.
 * onDraw reads the first seven records directly, and onTouchEvent turns the drag position
 * mDrawOffset into selectIndex, the day whose value onDraw prints.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.activity.TabSportsNewDistanceWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页距离--周列表
 * 
 */
public class DistanceRecordWeekView extends View {
	private static final String TAG = "StepRecordWeekView";
	// 内容区域高度
	private int mContentHeight;
	// 内容区域宽度
	private int mContentWidth;
	// 默认左右偏移量
	private int leftOffset;
	private int rightOffset;
	// 上下偏移量
	private int topOffset;

	// 日期数字的Y轴偏移量
	private int textOffsetY;
	// 分割线宽度
	private int lineSize;

	// 每条数据的高度
	private int mHeight;
	// 每条数据的宽度
	private int mWidth;
	// 条形图间距
	private int mSpace;
	// 画笔
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 条形染色对应色值
	private String[] mColor = { "#A83632", "#2E68FF", "#1B7A43", "#242424",
			"#000000", "#B9BABB" };
	// 距离
	private int distance;
	// 移动的X轴距离
	private int moveX;
	// 移动的Y轴距离
	private int moveY;
	// 按下的X轴距离
	private int downX;
	// 按下的Y轴距离
	private int downY;
	// 当前偏移距离
	private int mDrawOffset;
	// 一屏的事第几屏
	private int pageCount;
	// 上一次滑动后的偏移量
	private int mSaveOffset;

	private float average;

	private int standardHeight;

	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();

	private float maxData;

	private float standard;

	private int selectIndex;

	private Object[] mObj;
	private List<AllRecordData> mList;
	private LoadCallBack loadCallBack;
	private Context context;
	private int lengthunit = 0;

	public DistanceRecordWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DistanceRecordWeekView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public DistanceRecordWeekView(Context context) {
		super(context);
		// Only this constructor prepares the paint; the attribute-based constructors leave it at
		// its defaults until onDraw sets colour, alignment and size.
		mPaint.setTextSize(12 * TabSportsNewActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		this.context = context;
	}

	/**
	 * 初始化屏幕大小
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
		Log.d(TAG, "==mContentWidth:" + mContentWidth);
		Log.d(TAG, "==mContentHeight:" + mContentHeight);
	}

	/**
	 * 设置间距大小
	 * 
	 * @param space
	 *            间距大小
	 */
	public void setSpace(int space) {
		mSpace = space;
		// Seven gaps and eight bar widths share the content width. With width 400 and space 10,
		// each bar is (400 - 70) / 8 = 41 px, leftOffset is 20, and rightOffset, the furthest
		// marker position, is 400 - 41 - 10 = 349.
		mWidth = (mContentWidth - mSpace * 7) / 8;
		mHeight = mContentHeight;
		leftOffset = mWidth / 2;
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewDistanceWeekActivity.scale);
		lineSize = (int) (1 * TabSportsNewDistanceWeekActivity.scale);

		Log.d(TAG, "==mSpace:" + mSpace);
		Log.d(TAG, "==textOffsetY:" + textOffsetY);
		Log.d(TAG, "==lineSize:" + lineSize);
		Log.d(TAG, "==mWidth:" + mWidth);
		Log.d(TAG, "==mHeight:" + mHeight);
		Log.d(TAG, "==leftOffset:" + leftOffset);
		Log.d(TAG, "==rightOffset:" + rightOffset);
		Log.d(TAG, "==topOffset:" + topOffset);
	}

	/**
	 * 设置数据源
	 * 
	 * @param list
	 */
	public void setData(List<AllRecordData> list) {
		// A stored "0" selects miles for the label and any other value kilometres; a missing
		// preference leaves lengthunit at its previous value, 0 at first.
		String sunit = (String) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
		if (sunit != null) {
			if (sunit.equals("0")) {
				lengthunit = 0; // 英制单位
			} else {
				lengthunit = 1;
			}
		}
		mObj = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mObj[i] = list.get(i);
		}
		float totalStep = 0;
		maxData = 0;
		stepHeight.clear();
		for (int i = 0; i < mObj.length; i++) {
			AllRecordData ard = (AllRecordData) mObj[i];
			// Each dist is divided by 1000 and cut, not rounded, to two decimals through its
			// string form. For 12345 the string is "12.345", the dot is at 2, and substring(0, 5)
			// keeps "12.34"; "5.0" is shorter than index + 3 and is kept whole.
			float step = (float) ard.dist / 1000;
			if (step > 0) {
				try {
					// 找到小数点，截取应该保留的位数。小数点前的长度不变，小数点固定1位，后面两位。
					String strDist = Float.toString(step);
					Log.d(">>>>>", "----------strDist:" + strDist);
					int index = strDist.indexOf(".");
					String showDayDistance = strDist;
					if (index + (1 + 2) <= strDist.length()) {
						showDayDistance = strDist.substring(0, index + (1 + 2));
					}
					step = Float.parseFloat(showDayDistance);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (step > maxData) {
				maxData = step;
			}
			totalStep += step;
		}
		// The average always divides by 7, whatever the list length.
		average = totalStep / 7;
		for (int i = 0; i < mObj.length; i++) {
			AllRecordData ard = (AllRecordData) mObj[i];
			float step = (float) ard.dist / 1000;

			if (step > 0) {
				String strDist = Float.toString(step);
				Log.d(">>>>>", "----------strDist:" + strDist);
				int index = strDist.indexOf(".");
				String showDayDistance = strDist;
				if (index + (1 + 2) <= strDist.length()) {
					showDayDistance = strDist.substring(0, index + (1 + 2));
				}
				step = Float.parseFloat(showDayDistance);
			}
			// Each stored height is the empty space above a bar, not the bar itself: with maxData
			// 10, a value of 4, mHeight 200 and textOffsetY 20 it is 180 * (10 - 4) / 10 = 108. If
			// every value is zero, tmpH stays 1 and the bar collapses to nothing.
			float tmpH = 1;
			if (maxData != 0) {
				tmpH = (maxData - step) / maxData;
			}

			int height = (int) ((mHeight - textOffsetY) * tmpH);
			stepHeight.add(height);
		}
	}

	/**
	 * Scales by maxData, so it must follow setData: a standard of 6 with maxData 10 gives (10 - 6)
	 * / 10 = 0.4 of the usable height. A standard at or above maxData gives 0, and with no data
	 * the ratio stays 0.5.
	 */
	public void setStandard(int standard) {
		this.standard = standard;
		float ss = 0.5f;

		if (maxData != 0) {
			if (maxData - standard > 0) {
				ss = (maxData - standard) / maxData;
			} else {
				ss = 0;
			}
		}

		standardHeight = (int) ((mHeight - textOffsetY) * ss);
	}

	public void setLoadCallBack(LoadCallBack callBack) {
		this.loadCallBack = callBack;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Indexes mObj 0 to 6 directly, so the data must hold at least seven records.
		for (int i = 0; i < 7; i++) {
			AllRecordData ard = (AllRecordData) mObj[i];
			double cur = ard.dist / 1000.0; // 原始距离
			// 小点后保留2位，不四舍五入。首先反解成字符。

			String strDist = Double.toString(cur);
			Log.d(">>>>>", "----------strDist:" + strDist);
			int index = strDist.indexOf(".");

			String showDayDistance;
			// Same two-decimal cut as setData but on a double; a parse failure ends the whole
			// draw, not just this bar.
			if ((index + 3) <= strDist.length()) {
				showDayDistance = strDist.substring(0, index + 3); // 小数点前的长度不变，小数点固定1位，后面两位。

				try {
					cur = Double.parseDouble(showDayDistance);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
			} else {
				showDayDistance = strDist;

				try {
					cur = Double.parseDouble(showDayDistance);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
			}

			// Colour bands are thirds of the larger of maxData and standard: with a standard of 9
			// and maxData 6, values up to 3 take the first colour, up to 6 the second, and
			// anything above the third.
			float mStandard = (maxData > standard) ? maxData : standard;
			if (cur <= ((1 / 3f) * mStandard)) {
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (cur > ((1 / 3f) * mStandard) && cur <= ((2 / 3f) * mStandard)) {
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else {
				mPaint.setColor(Color.parseColor(mColor[2]));
			}

			// 绘制条形
			canvas.drawRect(i * (mWidth + mSpace), stepHeight.get(i)
					+ topOffset * 2, i * (mWidth + mSpace) + mWidth, mHeight
					- textOffsetY * 0, mPaint);

			/** 绘制百分比线条 */
			mPaint.setColor(Color.parseColor(mColor[5]));
			// The marker line is lineSize wide at mDrawOffset and is redrawn at the same spot on
			// each loop pass.
			canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mHeight
					- textOffsetY * 0, mPaint);

			/** 绘制日期 */
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4])); // 黑色
			mPaint.setTextSize(10 * TabSportsNewDistanceWeekActivity.scale);

			// Dates are centred under each bar at i * (mWidth + mSpace) + leftOffset, twice
			// textOffsetY below the chart bottom.
			canvas.drawText(ard.date, i * mWidth + i * mSpace + leftOffset,
					mHeight + textOffsetY * 2, mPaint);
		}

		/** 选中距离值的对齐方式和位置 **/
		int textX;
		// Left-aligned text grows rightward from textX and right-aligned text leftward, so days 0
		// to 3 show the label right of the marker and days 4 to 6 left of it.
		if (selectIndex < 4) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = mDrawOffset + leftOffset;
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = mDrawOffset + leftOffset - textOffsetY * 2;
		}

		/** 绘制滑动后默认距离的值 **/
		AllRecordData ard = (AllRecordData) mObj[selectIndex];
		double cur = ard.dist / 1000.0; // 原始距离
		// 小点后保留2位，不四舍五入。首先反解成字符。

		String strDist = Double.toString(cur);
		Log.d(">>>>>", "----------strDist:" + strDist);
		int index = strDist.indexOf(".");

		String showDayDistance;
		if ((index + 3) <= strDist.length()) {
			showDayDistance = strDist.substring(0, index + 3); // 小数点前的长度不变，小数点固定1位，后面两位。

			try {
				cur = Double.parseDouble(showDayDistance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		} else {
			showDayDistance = strDist;

			try {
				cur = Double.parseDouble(showDayDistance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		}
		// A zero distance draws no label. Miles are printed to two decimals through String.format,
		// kilometres as the truncated double's own string.
		if (ard.dist != 0) {
			mPaint.setColor(Color.parseColor("#000000"));

			if (lengthunit == 0) {
				canvas.drawText(
						String.format("%.2f", CommonUtil.KM2Mile(cur)) + " "
								+ context.getString(R.string.feetmiles),
						textX, textOffsetY * 2, mPaint);
			} else {
				canvas.drawText(cur + " " + context.getString(R.string.km),
						textX, textOffsetY * 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int left;
		System.out.println("event.getX()  " + event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			left = leftOffset + lineSize + mDrawOffset;
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Keeping the offset from touch-down lets each move apply the total drag since downX
			// instead of adding step deltas.
			mSaveOffset = mDrawOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getX();
			distance = moveX - downX;
			mDrawOffset = mSaveOffset + distance;
			System.out.println("mDrawOffset" + mDrawOffset);

			// Offsets below leftOffset snap to 0, not to leftOffset, and offsets past rightOffset
			// stop there.
			if (mDrawOffset < leftOffset) {
				mDrawOffset = 0;
			}
			if (mDrawOffset > rightOffset) {
				mDrawOffset = rightOffset;
			}
			// Adding leftOffset moves each boundary to a bar's centre: with mWidth 41, mSpace 10
			// and leftOffset 20, an offset of 75 gives 95 / 51 = 1, the second day.
			selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
			if (selectIndex > 6) {
				selectIndex = 6;
			}
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("mDrawOffset--------------" + mDrawOffset);
			break;

		default:
			break;
		}
		super.onTouchEvent(event);
		// Returning true claims the gesture, so the view keeps receiving MOVE and UP events after
		// DOWN.
		return true;
	}

	public interface LoadCallBack {
		void load();
	}
}
