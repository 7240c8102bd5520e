/*
 * Draws a month of step counts as up to 31 bars, with a draggable line that selects one day and
 * prints its steps near the top. setContentSize, setSpace and setData must run in that order
 * before the first draw. setSpace derives bar width and offsets from the content size. setData
 * copies the list into mObj and turns each count into a top gap in stepHeight using those values.
 * onDraw colours the bars by thirds of a scale chosen from the month's maximum, and onTouchEvent
 * updates mDrawOffset and selectIndex for it.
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
import cn.selnorex.pedometer.activity.TabSportsNewStepMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.List;

public class AllMonthStepRecordView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mColor = new String[] { "#A83632", "#2E68FF", "#1B7A43","#242424", "#7C7D7E", "#B9BABB" }; 
	private int mContentWidth; // 内容宽度
	private int mContentHeight; // 内容高度

	private int mSpace; // 条形图之间间隔
	private Object[] mObj; // 数据
	private int[] mData;

	private int mWidth; // 柱形图宽度
	private int mHeight; // 柱形图高度
	/**
	 * The array has a fixed 31 slots, so setData can take at most 31 entries; a longer list would
	 * index past the array.
	 */
	private int[] stepHeight = new int[31];
    private int fu=0;
	private int maxData;
	private int average; // 每天平均步数

	private Context context;
	
	public AllMonthStepRecordView(Context context) {
		super(context);
		mPaint.setTextSize(12f * TabSportsNewStepMonthActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		
		this.context = context;
	}

	public AllMonthStepRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AllMonthStepRecordView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setContentSize(int w, int h) {
		mContentWidth = w;
		mContentHeight = h;
	}

	/**
	 * Same layout as the other month view: 31 equal bars with 30 gaps, half a bar for leftOffset,
	 * and a tenth of the height above the bars.
	 */
	public void setSpace(int space) {
		mSpace = space;
		// 31 条柱形图平分内容宽度
		mWidth = (mContentWidth - 30 * mSpace) / 31;

		mHeight = mContentHeight;
		leftOffset = mWidth / 2;
		rightOffset = mContentWidth - mWidth - mSpace;

		topOffset = mHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewStepMonthActivity.scale);
		lineSize = (int) (1 * TabSportsNewStepMonthActivity.scale);
	}

	public void setData(List<AllRecordData> list) {
		// Entries are copied into a plain Object array, and every reader casts them back to
		// AllRecordData.
		mObj = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mObj[i] = list.get(i);
		}

		int sum = 0; // 总步数
		maxData = 0;
		for (int i = 0; i < mObj.length; i++) {
			AllRecordData o = (AllRecordData) mObj[i];
			if (o.steps > maxData) {
				maxData = o.steps;
			}

			sum += o.steps;
		}

		// Integer division drops the remainder; an empty list leaves the previous average
		// unchanged.
		if(mObj.length>0)
		average = sum / mObj.length;

		for (int i = 0; i < mObj.length; i++) {
			AllRecordData o = (AllRecordData) mObj[i];
			float d = 1f;
			if (maxData != 0) {
				d = (float) (maxData - o.steps) / (float) maxData;
			}
			// The gap range leaves out both topOffset and textOffsetY; at scale 1, a height of 200
			// gives 200 - 20 - 10 = 170, so 1500 steps of a 3000 maximum leaves a gap of 85 and
			// the bar starts at y = 105.
			int dh = (int) ((mHeight - topOffset -textOffsetY) * d);
			stepHeight[ i] =  dh;
		}
	}

	private int mDrawOffset; // 偏移量
	private int selectIndex; // 选择的条索引

	private int leftOffset;
	private int rightOffset;
	private int topOffset;
	private int textOffsetY;
	private int lineSize;

	private int downX, downY;
	private int moveX, moveY, distance, mSaveOffset;

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mObj.length; i++) {

			AllRecordData ard = (AllRecordData) mObj[i];
            int cur = ard.steps;

            // The colour scale is 1000 for a maximum up to 1000, 4000 for a maximum up to 4000,
            // and otherwise the maximum itself; with a maximum of 3000 the scale is 4000, so 1200
            // steps falls in the lowest third (up to about 1333), 2000 in the middle and 3000 in
            // the top.
            int mStandard = maxData;
            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }

            if (cur <= mStandard * (1.0f / 3)) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > mStandard * (1.0f / 3) && cur <= mStandard * (2.0f / 3)) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else  {
            	mPaint.setColor(Color.parseColor(mColor[2]));
            } 

			int x = i * (mWidth + mSpace);
			// Days with zero steps get no bar, but their odd-day label below is still drawn.
			if(ard.steps>0)
			canvas.drawRect(x, topOffset + stepHeight[i], x + mWidth, mHeight, mPaint);

			// 画底部文字
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor("#000000"));
			mPaint.setTextSize(10f * TabSportsNewStepMonthActivity.scale);
			
			if((i + 1)%2==1)
				canvas.drawText((i + 1) + "", x + mWidth / 2, mContentHeight + textOffsetY* 1, mPaint);
		

		}

		// 画选择的线
		mPaint.setColor(Color.parseColor(mColor[5]));
		canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, mContentHeight - textOffsetY* 0, mPaint);

		// 画线上的文字
		int lx = 0;
		// The first fifteen days put the count right of the line and later days left of it,
		// keeping the text inside the view.
		if (selectIndex < 15) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			lx = leftOffset + mDrawOffset + textOffsetY* 1;
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			lx = leftOffset + mDrawOffset - textOffsetY* 1;

		}
		if (mObj.length > 0) {
			if (mObj.length > selectIndex) {
				AllRecordData o = (AllRecordData) mObj[selectIndex];

					if (o.steps > 0) {
						mPaint.setColor(Color.parseColor("#000000"));
						// The count is drawn two text offsets down, inside the band that the bar
						// heights leave free.
						canvas.drawText(o.steps + " " + context.getString(R.string.bar_title_steps), lx,
								textOffsetY * 2, mPaint);
					}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		/* 获得当前的Action */
		int action = event.getAction(); // 获得当前Action

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int select = mDrawOffset + leftOffset + lineSize; // 选择条的x点
			downX = (int) event.getX(); 				// 获得当前触摸点x坐标
			downY = (int) event.getY(); 				// 获得当前触摸点y坐标
			// The saved offset lets each move add the total drag since touch-down.
			mSaveOffset = mDrawOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getX(); 				// 当前x位置
			distance = moveX - downX; 					// 获得总的距离

			mDrawOffset = mSaveOffset + distance;

			// Offsets under half a bar snap to 0, and the right end is capped at rightOffset.
			if (mDrawOffset < leftOffset) {
				mDrawOffset = 0;
			}

			if (mDrawOffset > rightOffset) {
				mDrawOffset = rightOffset;
			}

			// Half a bar is added before dividing, so the line selects the bar whose middle it has
			// passed; the result is clamped to the last entry.
			selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
			if (selectIndex >= mObj.length) {
				selectIndex = mObj.length - 1;
			}

			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:

			break;
		}
		// 调用默认父类事件处理
		super.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

}
