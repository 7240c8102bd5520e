/*
 * Draws a seven-bar weekly chart of record values, with a draggable vertical cursor that picks one
 * bar and prints its value next to the kcal label. Callers first call setContentSize, then
 * setSpace, which derives bar width and height from that size. They then call setData, which turns
 * each record's steps into a top gap for its bar, and optionally setStandard, which reads the
 * maximum found by setData. Touch moves update mDrawOffset and selectIndex, and onDraw reads those
 * together with the cached gaps.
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
import cn.selnorex.pedometer.activity.TabSportsNewCaloriesWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordWeekView extends View {
    private static final String TAG = "CaloriesRecordWeekView";

    private Context mContext;
    /**
     * Drag state: downX and mSaveOffset are captured on press, so each move places the cursor
     * relative to where the gesture began rather than adding up deltas.
     */
    private int moveY, moveX, downX, downY, distance;
    private int textOffsetY;
    /**
     * Per bar, the empty space in pixels above the bar within the drawable height, not the bar
     * height itself; setData fills it in record order.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private int mWidth;
    private int mHeight;
    /**
     * leftOffset is half a bar width, used to centre date labels and to bias the cursor-to-bar
     * mapping; rightOffset is the largest cursor position.
     */
    private int leftOffset, rightOffset;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int standard;
    private int mContentWidth;
    private int mContentHeight;
    /**
     * Indices 0 to 2 are the low, middle and high bar colours, 4 the label text and 5 the cursor
     * line.
     */
    private String mColor[] = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    private int mSaveOffset;
    private List<AllRecordData> mList;
    private int pageCount;
    /**
     * Horizontal pixel position of the cursor line, kept between 0 and rightOffset by
     * onTouchEvent.
     */
    private int mDrawOffset;
    private int mSpace;
    private int lineSize;
    private int maxData;
    /**
     * Bar under the cursor, 0 to 6; it starts at 0, so the first bar is read out before any drag.
     */
    private int selectIndex;

    private int average;


    private int standardHeight;
    private int topOffset;
    private LoadCallBack loadCallBack;

    /**
     * Snapshot of the records passed to setData; onDraw indexes it directly and needs at least
     * seven entries.
     */
    private Object[] mObj;

    /**
     * Only this constructor configures the paint; the layout-inflation constructors keep the Paint
     * defaults until onDraw sets text size and alignment.
     */
    public CaloriesRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewCaloriesWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public CaloriesRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CaloriesRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    /**
     * Must run after setContentSize, because every size below is derived from the content size.
     * Example: width 800 and space 20 give mWidth (800 - 140) / 8 = 82, leftOffset 41 and
     * rightOffset 800 - 82 - 20 = 698.
     */
    public void setSpace(int space) {
        mSpace = space;
        mWidth = (mContentWidth - (mSpace * 7)) / 8;
        // The label band below the bars is left out of the bar height.
        textOffsetY = (int) (10 * TabSportsNewCaloriesWeekActivity.scale);
        mHeight = mContentHeight - textOffsetY * 2;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        lineSize = (int) (1 * TabSportsNewCaloriesWeekActivity.scale);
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
     * Values are read from each record's steps field; any list size is accepted here, but the
     * divisor for average is fixed at 7.
     */
    public void setData(List<AllRecordData> list) {
        mObj = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mObj[i] = list.get(i);
        }
        int totalData = 0;
        maxData = 0;
        stepHeight.clear();
        for (int i = 0; i < mObj.length; i++) {

            AllRecordData record = (AllRecordData) mObj[i];
            if (record.steps > maxData)
                maxData = record.steps;

            totalData += record.steps;
        }

        average = totalData / 7;

        // The gap above a bar is (max - value) / max of the usable height mHeight - textOffsetY.
        // Example: max 1000, value 250, mHeight 300 and textOffsetY 20 give 0.75 * 280 = 210,
        // while the largest value gets 0. When every value is 0, the ratio stays 1 and each bar
        // gets the full gap.
        for (int i = 0; i < mObj.length; i++) {

            AllRecordData record = (AllRecordData) mObj[i];


            float newsteps = 1;
            if (maxData != 0)
                newsteps = (float) (maxData - record.steps) / maxData;

            int h = (int) (newsteps * (mHeight - textOffsetY));

            stepHeight.add(h);
        }
    }

    /**
     * Call this after setData, since the result depends on maxData. A standard at or above the
     * maximum gives height 0, and with no data (maxData 0) the midpoint ratio 0.5 is used.
     */
    public void setStandard(int data) {
        standard = data;
        float newsteps = 0.5f;
        if (maxData != 0) {
            if (maxData - standard > 0)
                newsteps = (float) (maxData - standard) / maxData;
            else
                newsteps = 0;
        }
        standardHeight = (int) (newsteps * (mHeight - textOffsetY));

    }

    public interface LoadCallBack {
        void load();
    }

    public void setLoadCallBack(LoadCallBack back) {
        this.loadCallBack = back;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 7; i++) {
            AllRecordData record = (AllRecordData) mObj[i];
            int cur = record.steps;
            // Colour bands are thirds of whichever is larger, the week's maximum or the standard.
            // Example: maximum 900 and standard 600 give 900, so 250 falls in the low band, 500 in
            // the middle and 700 in the high.
            int mStandard = maxData > standard ? maxData : standard;
            if (cur <= mStandard * 0.333333333f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > mStandard * 0.33333333f && cur <= mStandard * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * (mWidth + mSpace);
            // Each bar spans from twice topOffset plus its cached gap down to mHeight, so the
            // tallest bar's top sits at 2 * topOffset.
            canvas.drawRect(left, topOffset * 2 + stepHeight.get(i), left + mWidth, mHeight - textOffsetY * 0, mPaint);

            mPaint.setColor(Color.parseColor(mColor[5]));
            // The cursor line is lineSize wide and runs from the top to mHeight at the current
            // drag offset.
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mHeight - textOffsetY * 0, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor(mColor[4]));
            mPaint.setTextSize(10 * TabSportsNewCaloriesWeekActivity.scale);
            // Date labels are centred under each bar; the baseline mHeight + 2 * textOffsetY
            // equals the content height, because setSpace took that band out of mHeight.
            canvas.drawText(record.date, leftOffset + mWidth * i + mSpace * i, mHeight + textOffsetY * 2, mPaint);
        }
        int textX;
        // For the first four bars the value is left-aligned starting half a bar right of the
        // cursor; otherwise it is right-aligned to the left of that point, less 2 * textOffsetY.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = mDrawOffset + leftOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = mDrawOffset + leftOffset - textOffsetY * 2;
        }

        AllRecordData data = (AllRecordData) mObj[selectIndex];
        // A zero value prints nothing; the number shown comes from steps and is followed by the
        // kcal string resource.
        if (data.steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            String str = data.steps + " " + mContext.getString(R.string.kcal);
            canvas.drawText(str, textX, textOffsetY * 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int left = mDrawOffset + leftOffset + lineSize;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Remembers the cursor position at press, so ACTION_MOVE can add the total finger
                // movement to it.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Offsets below leftOffset snap to 0, not to leftOffset, so near the start the
                // line jumps to the left edge.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Adding half a bar width picks the nearest slot. Example: mWidth 82, mSpace 20
                // and offset 150 give (150 + 41) / 102 = 1; the cap keeps the index within the
                // seven records.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 6) {
                    selectIndex = 6;
                }
                // Requests a redraw so the cursor and the selected value follow the finger.
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        super.onTouchEvent(event);
        // Returning true consumes the press, which is what lets this view receive the ACTION_MOVE
        // events that follow.
        return true;
    }
}
