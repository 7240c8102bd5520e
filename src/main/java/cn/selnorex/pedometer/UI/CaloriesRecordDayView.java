/*
 * Draws a 24-bar chart of hourly calorie values with a draggable vertical cursor that labels the
 * hour and value under it. Callers set things up in order: setContentSize, then setSpace, which
 * derives bar width and offsets from that size, then setData, which needs the content height to
 * scale values into stepHeight. onDraw reads mData and the sizes those calls fill, colours each
 * bar by its share of a scale, and draws the cursor at mDrawOffset. onTouchEvent moves that offset
 * with a horizontal drag and picks the bar index under it.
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
import cn.selnorex.pedometer.activity.TabSportsNewCaloriesDayActivity;

public class CaloriesRecordDayView extends View
{
	private static final String TAG = "CaloriesRecordDayView";

	/**
	 * One paint is shared by every drawing step, so each step sets the colour and alignment it
	 * needs before drawing.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mContentWidth;

	private int mContentHeight;

	private int mSpace;

	private int mWidth;

	private int mHeight;

	private int leftOffset;

	private int rightOffset;

	private int[] mData;

	private int maxData;

	private int average;

	private int mDrawOffset;

	private int topOffset;

	private int textOffsetY;

	private int downX;

	private int downY;

	private int moveX;

	private int moveY;

	private int distance;

	private int mSaveOffset;

	private int lineSize;

	private int selectIndex;

	/**
	 * Indexes 0 to 2 colour low, middle and high bars; index 5 colours the cursor line.
	 */
	private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};

	/**
	 * Pixel height of each hour's bar, filled by setData and read by onDraw.
	 */
	private int[] stepHeight = new int[24];

	private Context mContext;

	/**
	 * Only this constructor sets up the paint; every constructor keeps the context for the labels.
	 */
	public CaloriesRecordDayView(Context context)
	{
		super(context);

		mPaint.setTextSize(12 * TabSportsNewCaloriesDayActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);

		mContext = context;
	}

	public CaloriesRecordDayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public CaloriesRecordDayView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setContentSize(int width, int height)
	{
		this.mContentWidth = width;
		this.mContentHeight = height;
	}

	public void setSpace(int space)
	{
		this.mSpace = space;
		// 24 bars share the width with 23 gaps, e.g. width 480 and space 4 give (480 - 92) / 24 =
		// 16.
		this.mWidth = (mContentWidth - (space * 23)) / 24;
		this.mHeight = mContentHeight;
		leftOffset = mWidth / 2;
		// Largest cursor offset; with the numbers above, 480 - 16 - 4 = 460.
		rightOffset = mContentWidth - mWidth - space;
		topOffset = mHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewCaloriesDayActivity.scale);
		lineSize = (int) (1 * TabSportsNewCaloriesDayActivity.scale);
	}

	public void setData(int[] data)
	{
		Log.d(TAG, "--->setData()");
		this.mData = data;

		int sum = 0;
		maxData = 0;
		// The height loop and onDraw read indexes 0 to 23, so data needs at least 24 values.
		for ( int i = 0; i < mData.length; i++ )
		{
			Log.i(TAG, "--->>data[" + i + "]: " + data[i]);
			if ( mData[i] > maxData )
			{
				maxData = mData[i];
			}

			sum = sum + mData[i];
		}

		// Divides by 24 no matter how many values were passed.
		average = sum / 24;

		for ( int i = 0; i < stepHeight.length; i++ )
		{
			float stand = 0;

			// Scales small maxima up so low values do not fill the chart: a maximum up to 50 uses
			// 50, up to 200 uses 200, and above that the maximum itself.
			if ( maxData <= 50 )
			{
				stand = 50;
			}
			else if ( maxData > 50 && maxData <= 200 )
			{
				stand = 200;
			}
			else
			{
				stand = maxData;
			}

			float maxH = (float) maxData / stand * mContentHeight;
			mHeight = (int) maxH;

			// For example, maximum 120 gives scale 200, so a value of 60 with content height 300
			// becomes 60 / 200 * 300 = 90 pixels.
			float val = (float) mData[i] / stand * mContentHeight;

			Log.i(TAG, "--->>stand = " + stand);
			stepHeight[i] = (int) val;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for ( int i = 0; i < 24; i++ )
		{
			int cur = mData[i];
			int mStandard = 0;

			// Colour thresholds use their own scale (100, 200 or the maximum); with maximum 150
			// the scale is 200, so 60 takes mColor[0], 100 takes mColor[1] and 140 takes
			// mColor[2].
			if ( maxData <= 100 )
			{
				mStandard = 100;
			}
			else if ( maxData > 100 && maxData <= 200 )
			{
				mStandard = 200;
			}
			else
			{
				mStandard = maxData;
			}

			if ( cur <= (float) mStandard * (1f / 3f) )
				mPaint.setColor(Color.parseColor(mColor[0]));
			else if ( cur > (float) mStandard * (1f / 3f) && cur <= (float) mStandard * (2f / 3f) )
				mPaint.setColor(Color.parseColor(mColor[1]));
			else
				mPaint.setColor(Color.parseColor(mColor[2]));

			int left = i * (mWidth + mSpace);
			// A bar that reaches the full height starts at 2 * textOffsetY, leaving room for the
			// cursor labels at the top.
			if ( (mContentHeight - stepHeight[i]) <= 0 )
				canvas.drawRect(left, 2 * textOffsetY, mWidth + left, mContentHeight - textOffsetY, mPaint);
			else
			{
				canvas.drawRect(left, mContentHeight - stepHeight[i] - 5, mWidth + left, mContentHeight - textOffsetY,
						mPaint);
				Log.i(TAG, "--->>stepHeight: " + stepHeight[i]);
				Log.i(TAG, "--->>drawRect: " + left + ", " + (mContentHeight - stepHeight[i] - 30) + ", "
						+ (mWidth + left) + ", " + (mContentHeight - textOffsetY));
			}
		}

		mPaint.setColor(Color.parseColor(mColor[5]));
		canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mContentHeight - textOffsetY, mPaint);

		int textX;
		// The first 12 hours put the label to the right of the cursor and the rest to the left, so
		// the text stays inside the view.
		if ( selectIndex < 12 )
		{
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = mDrawOffset + leftOffset + (2 * textOffsetY);
		}
		else
		{
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = mDrawOffset + leftOffset - (2 * textOffsetY);
		}

		// Hours with a zero value get no cursor labels.
		if ( mData[selectIndex] > 0 )
		{
			mPaint.setColor(Color.parseColor("#000000"));
			canvas.drawText(selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours), textX, textOffsetY,
					mPaint);
			canvas.drawText(mData[selectIndex] + " " + mContext.getString(R.string.kcal), textX, 2 * textOffsetY,
					mPaint);
		}

		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.parseColor("#000000"));
		// Axis labels sit below the chart at quarter widths for hours 0, 6, 12, 18 and at the
		// right edge for 23.
		canvas.drawText("0", leftOffset, mContentHeight + textOffsetY, mPaint);
		canvas.drawText("6", leftOffset + (mContentWidth * 1 / 4), mContentHeight + textOffsetY, mPaint);
		canvas.drawText("12", leftOffset + (mContentWidth * 2 / 4), mContentHeight + textOffsetY, mPaint);
		canvas.drawText("18", leftOffset + (mContentWidth * 3 / 4), mContentHeight + textOffsetY, mPaint);
		canvas.drawText("23", mContentWidth - (leftOffset * 2), mContentHeight + textOffsetY, mPaint);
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
				// Offsets left of leftOffset snap to 0, the chart's left edge.
				if ( mDrawOffset < leftOffset )
				{
					mDrawOffset = 0;
				}

				if ( mDrawOffset > rightOffset )
				{
					mDrawOffset = rightOffset;
				}

				// Index of the bar under the cursor, e.g. bar width 16, space 4 and offset 100
				// give (100 + 8) / 20 = 5.
				selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);

				if ( selectIndex > 23 )
				{
					selectIndex = 23;
				}

				postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				break;
		}

		// Returning true claims the gesture, so the following move events reach this view.
		super.onTouchEvent(event);
		return true;
	}
}
