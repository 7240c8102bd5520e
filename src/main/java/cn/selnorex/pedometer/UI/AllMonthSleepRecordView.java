/*
 * Draws a month of sleep hours as up to 31 vertical bars, with a draggable vertical line that
 * picks one bar and shows its hours at the top. The owner calls setContentSize, then setSpace,
 * then setData, then setStandard. setSpace derives bar width, height and offsets from the content
 * size. setData turns each day's hours into a top gap stored in sleepHeight using that height, and
 * setStandard reads the maximum that setData found. onDraw colours each bar against the standard,
 * and onTouchEvent moves mDrawOffset and selectIndex, which onDraw then reads.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.TabSportsNewSleepMonthActivity;
import cn.selnorex.pedometer.model.AllSleepRecordData;

import java.util.ArrayList;
import java.util.List;

public class AllMonthSleepRecordView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Colour table indexed by onDraw: entries 0 to 3 fill the bars by how the day compares with
	 * the standard, entry 4 is the day-number text and entry 5 the selection line.
	 */
	private String[] mColor = new String[]{"#B53F3A", "#1D854D", "#26A862", "#367DFF", "#242424", "#B9BABB"};

	private int mContentWidth;  // 内容宽度
	private int mContentHeight; // 内容高度
	private int mSpace;			// 条形图之间间隔
	private int mZWidth;			// 柱形图宽度
	private int mZHeight;		// 柱形图高度
	private int standardHeight; // 标准线高度
	
	private Context context;

	private int leftOffset;
	private int rightOffset;
	private int topOffset;
	private int textOffsetY;
	private int textHeight;
	private int lineSize;
	private int pageCount;
	
	private List<AllSleepRecordData> data;
	
	private double maxData;
	private double average;
	private int standard;

	private ArrayList<Integer> sleepHeight = new ArrayList<Integer>();

	public AllMonthSleepRecordView(Context context) {
		super(context);
		// Only this constructor sets the paint's text size, alignment and fill style; the other
		// two constructors leave the paint at its defaults until onDraw sets size and colour.
		mPaint.setTextSize(12f * TabSportsNewSleepMonthActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		
		this.context = context;
	}

	public AllMonthSleepRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public AllMonthSleepRecordView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setContentSize(int w, int h){
		mContentWidth = w;
		mContentHeight = h;
		
	}
	/**
	 * Must follow setContentSize, since every value here comes from the content size; for example,
	 * width 640 and space 5 give (640 - 150) / 31 = 15 pixels per bar after integer division.
	 */
	public void setSpace(int space){
		
		mSpace = space;
		// 31 条柱形图平分内容宽度
		mZWidth = (mContentWidth - 30 * mSpace) / 31;
		mZHeight = mContentHeight;
		// leftOffset is half a bar, so adding it to the line's x lands mid-bar when picking
		// selectIndex; rightOffset is the rightmost x the line may reach, 640 - 15 - 5 = 620 in
		// the example above.
		leftOffset = mZWidth / 2;
		rightOffset = mContentWidth - mZWidth - mSpace;
		// A tenth of the height is kept free above the tallest bar, where the selected value text
		// is drawn.
		topOffset = mZHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewSleepMonthActivity.scale);
		lineSize = (int) (1 * TabSportsNewSleepMonthActivity.scale);
	}
	
	public void setData(List<AllSleepRecordData> list){
		data = list;
		pageCount = data.size() / 31;
		double sum = 0;
		maxData = 0;
		sleepHeight.clear();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).dsleeps > maxData) {
				maxData = data.get(i).dsleeps;
			}
			sum += data.get(i).dsleeps;
		}
		// The arithmetic is in double, so an empty list gives NaN here rather than throwing.
		average = sum / data.size();
		for (int i = 0; i < data.size(); i++) {
			// d is the fraction of the column left empty above the bar: a day equal to the maximum
			// gets 0 and fills the column, and when every day is 0 the gap is the full height.
			float d = 1f;
			if (maxData != 0) {
				d = (float) (maxData - data.get(i).dsleeps) / (float) maxData;
			}
			// textHeight is never assigned in this class, so it stays 0; for example, maximum 8,
			// day 6 and height 200 give d = 0.25 and a gap of 50.
			int dh = (int) ((mZHeight - textHeight) * d);
			sleepHeight.add(dh);
		}
	}
	
	/**
	 * Needs setData first because it reads maxData; a standard at or above the maximum gives a gap
	 * of 0, and with no data the height sits at half.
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

		standardHeight = (int) ((mZHeight - textHeight) * d);
	}
	
	private int mDrawOffset; // 偏移量
	private int selectIndex; // 选择的条索引

	private int downX, downY;
	private int moveX, distance, mSaveOffset;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Relies on setData having run; with standard 8, a day above 8 uses colour 3, from 6 to 8
		// colour 2, from 4 to under 6 colour 1, and below 4 colour 0.
		for (int i = 0; i < data.size(); i++) {

			if (data.get(i).dsleeps > standard) {
				mPaint.setColor(Color.parseColor(mColor[3]));
			} else {
				if (data.get(i).dsleeps >= standard * 0.75f) {
					mPaint.setColor(Color.parseColor(mColor[2]));
				} else if (data.get(i).dsleeps >= standard * 0.5f) {
					mPaint.setColor(Color.parseColor(mColor[1]));
				} else {
					mPaint.setColor(Color.parseColor(mColor[0]));
				}
			}

			int x = i * (mZWidth + mSpace); // 每个条x
			 // The bar runs from its stored gap plus topOffset down to mZHeight, so even the
			 // maximum day starts topOffset below the top.
			 canvas.drawRect(x, sleepHeight.get(i) + topOffset, x + mZWidth,mZHeight, mPaint);

			// 画底部文字
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(7f * TabSportsNewSleepMonthActivity.scale);
			// Only odd day numbers (1, 3, 5 and so on) are labelled, placed textOffsetY below the
			// content area and centred under the bar.
			if((i + 1)%2==1)
				canvas.drawText((i+1) + "", x + mZWidth / 2, mContentHeight  + textOffsetY* 1, mPaint);
		}

		// 画选择的线
		mPaint.setColor(Color.parseColor(mColor[5]));
		// The selection line is lineSize wide at x = mDrawOffset and spans the full content
		// height.
		canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, mContentHeight,
				mPaint);

		// 画线上的文字
		mPaint.setTextSize(10f * TabSportsNewSleepMonthActivity.scale);
		int lx = 0;
		// For the first fifteen bars the value text sits right of the line; for later bars it is
		// right-aligned to the left of the line, so it stays inside the view.
		if (selectIndex < 15) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			lx = leftOffset + mDrawOffset + textOffsetY* 1;
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			lx = leftOffset + mDrawOffset - textOffsetY* 1;
		}
		// The text is drawn only when the index is inside the list and the value is positive.
		if (data.size() > 0) {
			if (data.size() > selectIndex) {
				double v = data.get(selectIndex).dsleeps;
				if (v > 0) {
					mPaint.setColor(Color.parseColor("#000000"));
					canvas.drawText(v+" " +context.getString(R.string.sleeps_hint_hours) , lx, textOffsetY* 1, mPaint);
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/* 获得当前的Action */
		int action = event.getAction(); 

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int select = mDrawOffset + leftOffset + lineSize; 			// 选择条的x点
			downX = (int) event.getX(); 				// 获得当前触摸点x坐标
			downY = (int) event.getY(); 				// 获得当前触摸点y坐标
			// The offset at touch-down is saved so each move adds the whole drag distance to it,
			// not to the position after the last move.
			mSaveOffset = mDrawOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getX(); 				// 当前x位置
			distance = moveX - downX; 					// 获得总的距离
			mDrawOffset = mSaveOffset + distance;
			// Any offset below half a bar snaps to 0, and the right end is capped at rightOffset.
			if (mDrawOffset < leftOffset) {
				mDrawOffset = 0;
			}

			if (mDrawOffset > rightOffset) {
				mDrawOffset = rightOffset;
			}

			// Adding half a bar picks the bar whose middle the line has passed; with bars 15 wide
			// and space 5, offset 100 gives (100 + 7) / 20 = 5, the sixth day, and the index is
			// clamped to the last entry.
			selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
			if (selectIndex >= data.size()) {
				selectIndex = data.size() - 1;
			}
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// 调用默认父类事件处理
		super.onTouchEvent(event);
		// Returning true keeps the move events of the same gesture coming to this view.
		return true;
	}
	
	/**
	 * Only stored here; nothing in this class calls load().
	 */
	private LoadCallBack loadCallBack;
	public void setLoadCallBack(LoadCallBack loadCallBack){
		this.loadCallBack = loadCallBack;
	}
	
	public interface LoadCallBack{
		void load();
	}
}
