/*
 * Draws a bar chart of daily records, one bar per record with room for 31, plotting each record's
 * steps field and labelling the selected value in kcal. A draggable vertical cursor picks the day
 * whose value is shown. Setup runs setContentSize, then setSpace, then setData, then setStandard,
 * which reads the maxData that setData computes. Unlike the hourly view, stepHeight here holds
 * each bar's gap from the top rather than its height, and onDraw adds topOffset to it to get the
 * bar's top.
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
import cn.selnorex.pedometer.activity.TabSportsNewCaloriesMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordMonthView extends View
{

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mContentWidth;

	private int mContentHeight;

	/**
	 * One entry per day; steps is the value plotted.
	 */
	private List<AllRecordData> data;

	private int mSpace;

	private int mZWidth;

	private int mZHeight;

	private int leftOffset;

	private int rightOffset;

	private int maxData;

	private int average;

	private int mDrawOffset;

	private int topOffset;

	private int textOffsetY;

	private int downX;

	private int moveX;

	private int distance;

	private int mSaveOffset;

	private int lineSize;

	private int downY;

	private int selectIndex;

	private int pageCount;

	private int standard;

	private int standardHeight;

	private int textHeight;

	private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};

	/**
	 * Per-record gap between the top of the usable area and the top of the bar.
	 */
	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();

	private LoadCallBack loadCallBack;

	private Context context;

	public CaloriesRecordMonthView(Context context)
	{
		super(context);
		mPaint.setTextSize(12 * TabSportsNewCaloriesMonthActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);

		this.context = context;
	}

	public CaloriesRecordMonthView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public CaloriesRecordMonthView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setContentSize(int width, int height)
	{
		this.mContentWidth = width;
		this.mContentHeight = height;
	}

	public void setSpace(int space)
	{
		this.mSpace = space;
		// 31 bars share the width with 30 gaps, e.g. width 640 and space 4 give (640 - 120) / 31 =
		// 16.
		this.mZWidth = (mContentWidth - (space * 30)) / 31;
		this.mZHeight = mContentHeight;
		leftOffset = mZWidth / 2;
		rightOffset = mContentWidth - mZWidth - space;
		topOffset = mZHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewCaloriesMonthActivity.scale);
		lineSize = (int) (1 * TabSportsNewCaloriesMonthActivity.scale);
	}

	public void setData(List<AllRecordData> data)
	{
		this.data = data;
		// Number of whole 31-record pages in the list.
		pageCount = data.size() / 31;
		int sum = 0;
		maxData = 0;
		stepHeight.clear();
		for ( int i = 0; i < data.size(); i++ )
		{
			if ( data.get(i).steps > maxData )
			{
				maxData = data.get(i).steps;
			}

			sum = sum + data.get(i).steps;
		}

		// An empty list has no average.
		average = data.size() > 0 ? sum / data.size() : 0;

		for ( int i = 0; i < data.size(); i++ )
		{
			float percent = 1f;
			if ( maxData != 0 )
			{
				// Fraction of empty space above the bar, e.g. maximum 400 and value 100 give 0.75.
				// When every value is 0, it stays 1 and all bars collapse to zero height.
				percent = (float) (maxData - data.get(i).steps) / (float) maxData;
			}
			int height = (int) ((mZHeight - textHeight) * percent);
			stepHeight.add(height);
		}
	}

	public void setStandard(int standard)
	{
		this.standard = standard;

		// With no data the reference sits at half height. A standard at or above the maximum puts
		// it at the top. Maximum 400 and standard 300 give 0.25.
		float percent = 0.5f;
		if ( maxData != 0 )
		{
			if ( maxData - standard > 0 )
			{
				percent = (float) (maxData - standard) / (float) maxData;
			}
			else
			{
				percent = 0;
			}
		}

		standardHeight = (int) ((mZHeight - textHeight) * percent);
	}

	public void setLoadCallBack(LoadCallBack callBack)
	{
		this.loadCallBack = callBack;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for ( int i = 0; i < data.size(); i++ )
		{
			int cur = data.get(i).steps;
			int mStandard = 0;

			// The colour scale is the larger of the maximum and the standard, and each bar is
			// coloured by which third of that scale its value falls in.
			if ( maxData > standard )
			{
				mStandard = maxData;
			}
			else
			{
				mStandard = standard;
			}

			if ( cur <= (float) mStandard * (1f / 3f) )
			{
				mPaint.setColor(Color.parseColor(mColor[0]));
			}
			else if ( cur > (float) mStandard * (1f / 3f) && cur <= (float) mStandard * (2f / 3f) )
			{
				mPaint.setColor(Color.parseColor(mColor[1]));
			}
			else
			{
				mPaint.setColor(Color.parseColor(mColor[2]));
			}

			int left = i * (mZWidth + mSpace);
			// The tallest bar's top sits topOffset below the view top, and every bar ends at
			// mZHeight.
			int bottom = topOffset + stepHeight.get(i);
			canvas.drawRect(left, bottom, mZWidth + left, mZHeight, mPaint);

			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
			// Only odd days (1, 3, 5, and so on) get a number under their bar, which keeps the
			// labels from crowding.
			if ( (i + 1) % 2 == 1 )
			{
				canvas.drawText(i + 1 + "", (mZWidth / 2) + left, mContentHeight + (textOffsetY * 1), mPaint);
			}
		}

		mPaint.setColor(Color.parseColor(mColor[5]));
		canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mContentHeight, mPaint);

		// 画数值
		mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
		int textX;
		// For the first 15 days the label goes to the right of the cursor, and after that to the
		// left.
		if ( selectIndex < 15 )
		{
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = mDrawOffset + leftOffset + (1 * textOffsetY);
		}
		else
		{
			mPaint.setTextAlign(Paint.Align.RIGHT);

			textX = mDrawOffset + leftOffset - (1 * textOffsetY);
		}

		// Skips the label when selectIndex is past the end of a shorter list.
		if ( data.size() > 0 && data.size() > selectIndex )
		{
			int cur = data.get(selectIndex).steps;
			if ( cur > 0 )
			{
				mPaint.setColor(Color.parseColor("#000000"));
				canvas.drawText(cur + " " + context.getString(R.string.kcal), textX, 2 * textOffsetY, mPaint);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				int lineX = leftOffset + lineSize + mDrawOffset;
				downX = (int) event.getX();
				downY = (int) event.getY();
				// Saves the offset at press time so each move is measured from where the drag
				// began.
				mSaveOffset = mDrawOffset;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) event.getX();
				distance = moveX - downX;
				mDrawOffset = mSaveOffset + distance;
				if ( mDrawOffset < leftOffset )
				{
					mDrawOffset = 0;
				}

				if ( mDrawOffset > rightOffset )
				{
					mDrawOffset = rightOffset;
				}

				// Index of the bar under the cursor, using the same bar-plus-gap pitch as onDraw.
				selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);

				// Clamps to the last record. An empty list gives -1, which the size check in
				// onDraw skips.
				if ( selectIndex >= data.size() )
				{
					selectIndex = data.size() - 1;
				}

				postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				break;
		}

		super.onTouchEvent(event);
		return true;
	}

	public interface LoadCallBack
	{
		void load();
	}
}
