/*
 * Draws one week of sleep hours as seven bars with date labels underneath, plus a draggable line
 * that selects a day and prints its hours. setContentSize, setSpace, setData and setStandard are
 * meant to run in that order. setSpace sizes eight bar widths and the bar area. setData copies the
 * list into mObj and stores each day's top gap in sleepHeight, and setStandard reads the maximum
 * that setData found. onDraw reads the first seven entries, and onTouchEvent moves mDrawOffset and
 * keeps selectIndex between 0 and 6.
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

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.TabSportsNewSleepWeekActivity;
import cn.selnorex.pedometer.model.AllSleepRecordData;

import java.util.ArrayList;
import java.util.List;

public class AllSleepRecordView extends View {

	private static final String TAG = "AllSleepRecordView";

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mColor = new String[] { "#A83632", "#2E68FF", "#1B7A43","#242424", "#000000", "#B9BABB" };

	private int mContentWidth; // 内容宽度
	private int mContentHeight; // 内容高度

	private int mSpace; // 条形图之间间隔
	private List<AllSleepRecordData> mList;
	private Object[] mObj; // 数据

	private int mWidth; // 柱形图宽度
	private int mHeight; // 柱形图高度
	private int standardHeight; // 标准线高度

	private double maxData;
	private double average; // 每天平均睡眠
	private int standard;

	private Context mContext;

	private ArrayList<Integer> sleepHeight = new ArrayList<Integer>();

	public AllSleepRecordView(Context context) {
		super(context);
		mPaint.setTextSize(12f * TabSportsNewSleepWeekActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		
		mContext = context;
	}

	public AllSleepRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AllSleepRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

		public void setContentSize(int w, int h) {
		mContentWidth = w;
		mContentHeight = h;
		Log.d("AllSleepRecordView", "==mContentWidth:"
				+ mContentWidth);
		Log.d("AllSleepRecordView", "==mContentHeight:"
				+ mContentHeight);
	}
	
	public void setSpace(int space) {
		mSpace = space;
		// The width is split into eight bar widths and seven gaps, though only seven bars are
		// drawn; width 400 and space 10 give (400 - 70) / 8 = 41 pixels per bar.
		mWidth = (mContentWidth - 7 * mSpace) / 8;
		// The label band below the bars is left out of the bar height.
		textOffsetY = (int) (10 * TabSportsNewSleepWeekActivity.scale);
		mHeight = mContentHeight-textOffsetY* 2;

		leftOffset = mWidth / 2;
		// With the example above, leftOffset is 20 and the line may move right up to 400 - 41 - 10
		// = 349.
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight / 10;
		lineSize = (int) (1 * TabSportsNewSleepWeekActivity.scale);
	}

	public void setData(List<AllSleepRecordData> list) {
		mObj = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mObj[i] = list.get(i);
		}
		double sum = 0; // 总睡眠
		maxData = 0;
		sleepHeight.clear();
		for (int i = 0; i < mObj.length; i++) {
			AllSleepRecordData o = (AllSleepRecordData) mObj[i];
			if (o.dsleeps > maxData) {
				maxData = o.dsleeps;
			}
			sum += o.dsleeps;
		}

		// The divisor is always 7, whatever the list length.
		average = sum / 7;

		for (int i = 0; i < mObj.length; i++) {
			AllSleepRecordData o = (AllSleepRecordData) mObj[i];
			float d = 1f;
			if (maxData != 0) {
				d = (float) (maxData - o.dsleeps) / (float) maxData;
			}
			// The gap is scaled over mHeight minus one text offset; a day at the maximum gets 0,
			// and when every day is 0 each gap is the full range.
			int dh = (int) ((mHeight - textOffsetY) * d);
			sleepHeight.add(dh);
		}
	}

	/**
	 * Must follow setData because it reads maxData; a standard at or above the maximum gives 0,
	 * and with no data the value is set to half the range.
	 */
	public void setStandard(int standard) {
		this.standard = standard;
		float d = 0.5f;
		if (maxData != 0) {
			if (maxData - standard > 0) {
				d = (float) (maxData - standard) / (float) maxData;
			} else {
				d = 0f;
			}
		}

		standardHeight = (int) ((mHeight - textOffsetY) * d);
	}

	private int leftOffset;
	private int rightOffset;
	private int topOffset;
	private int textOffsetY;
	private int lineSize;
	private int pageCount;

	private int mDrawOffset; // 偏移量
	private int selectIndex; // 选择的条索引

	private int downX, downY;
	private int moveX, moveY, distance, mSaveOffset;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Exactly seven entries are read here, so setData needs at least seven records before the
		// first draw.
		for (int i = 0; i < 7; i++) {
			AllSleepRecordData ard = (AllSleepRecordData) mObj[i];

			double cur = ard.dsleeps;
			// The scale is the larger of the maximum and the standard; with standard 8 and maximum
			// 6, up to about 2.67 hours uses colour 0, up to about 5.33 colour 1, and more than
			// that colour 2.
			double mStandard = maxData > standard ? maxData : standard;
			if (cur <= mStandard * (1.0f / 3)) {
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (cur > mStandard * (1.0f / 3)
					&& cur <= mStandard * (2.0f / 3)) {
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else {             
				mPaint.setColor(Color.parseColor(mColor[2]));
			}

			// 柱形图
			int x = i * (mWidth + mSpace);
			// Bars start two topOffsets plus their gap below the top and end at mHeight, above the
			// date band.
			canvas.drawRect(x, topOffset * 2 + sleepHeight.get(i), x + mWidth,
					mHeight - textOffsetY * 0, mPaint);
			// 画选择的线
			mPaint.setColor(Color.parseColor(mColor[5]));
			// The selection line is drawn again on each pass of the loop, from the top down to
			// mHeight, at x = mDrawOffset.
			canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, mHeight
					- textOffsetY * 0, mPaint);



			// 字体设置
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10f * TabSportsNewSleepWeekActivity.scale);
			// Each date is centred under its bar at leftOffset + i * (mWidth + mSpace), two text
			// offsets below the bar area.
			canvas.drawText(ard.date, leftOffset + mWidth * i + mSpace * i,
					mHeight + textOffsetY * 2, mPaint);

		}

		// 画线上的文字
		int lx = 0;

		// Days 0 to 3 put the hours right of the line; later days right-align it two text offsets
		// left of the line.
		if (selectIndex < 4) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			lx = leftOffset + mDrawOffset;
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			lx = leftOffset + mDrawOffset - textOffsetY * 2;
		}

		// selectIndex starts at 0 and onTouchEvent keeps it between 0 and 6, so this reads one of
		// the seven drawn entries.
		AllSleepRecordData ard = (AllSleepRecordData) mObj[selectIndex];

		if (ard.dsleeps > 0) {
			mPaint.setColor(Color.BLACK);
			canvas.drawText(ard.dsleeps + " " + mContext.getString(R.string.sleeps_hint_hours), lx,
					textOffsetY * 2, mPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/* 获得当前的Action */
		int action = event.getAction(); // 获得当前Action

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int select = mDrawOffset + leftOffset + lineSize; // 选择条的x点
			downX = (int) event.getX(); // 获得当前触摸点x坐标
			downY = (int) event.getY(); // 获得当前触摸点y坐标
			mSaveOffset = mDrawOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getX(); // 当前x位置
			distance = moveX - downX; // 获得总的距离
			mDrawOffset = mSaveOffset + distance;
			System.out.println("mDrawOffset" + mDrawOffset);
			// Offsets under half a bar snap to 0, and the right end is capped at rightOffset.
			if (mDrawOffset < leftOffset) {
				mDrawOffset = 0;
			}

			if (mDrawOffset > rightOffset) {
				mDrawOffset = rightOffset;
			}

			// With bars 41 wide and space 10, offset 200 gives (200 + 20) / 51 = 4, the fifth day;
			// the index is capped at 6 for the seven days.
			selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
			if (selectIndex > 6) {
				selectIndex = 6;
			}

			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// 调用默认父类事件处理
		super.onTouchEvent(event);
		// Returning true keeps the move events of the gesture coming to this view.
		return true;
	}

	/**
	 * Only stored through setLoadCallBack; nothing in this class calls load().
	 */
	public interface LoadCallBack {
		void load();
	}
	private LoadCallBack loadCallBack;

	public void setLoadCallBack(LoadCallBack loadCallBack) {
		this.loadCallBack = loadCallBack;
	}
}
