/*
 * Draws a 24-bar chart of hourly distance values, with a draggable cursor line, hour axis labels
 * and a readout for the selected hour. setContentSize must come before setSpace, which derives bar
 * width and offsets. setData then reads the unit preference, finds the maximum and caches each
 * bar's pixel height against a rounded-up scale. onTouchEvent moves mDrawOffset and selectIndex,
 * and onDraw uses them together with the cached heights and mData.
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

public class DistanceRecordDayView extends View {
    private static final String TAG = "DistanceRecordDayView";

    private Context mContext;
    private int moveY, moveX, downX, downY, distance;
    private int textOffsetY;
    /**
     * Pixel height of each hour's bar, measured up from the content bottom; fixed at 24 slots.
     */
    private int[] stepHeight = new int[24];
    private int mWidth;
    private int mHeight;
    private int leftOffset, rightOffset;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mContentWidth;
    private int mContentHeight;
    /**
     * Indices 0 to 2 are the low, middle and high bar colours, and 5 is the cursor line.
     */
    private String mColor[] = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private int mSaveOffset;
    private int mDrawOffset;
    private int mSpace;
    private int lineSize;

    private int selectIndex;
    private float maxData;
    private float average;


    private int topOffset;
    private float[] mData;
    /**
     * 0 shows the readout converted to miles, 1 in kilometres; setData sets it from the stored
     * preference.
     */
    private int lengthunit = 0;

    /**
     * Only this constructor configures the paint; the other constructors leave the Paint defaults,
     * including its text size.
     */
    public DistanceRecordDayView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public DistanceRecordDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DistanceRecordDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    /**
     * Requires setContentSize first. Example: width 960 and space 4 give mWidth (960 - 92) / 24 =
     * 36, leftOffset 18 and rightOffset 960 - 36 - 4 = 920.
     */
    public void setSpace(int space) {
        mSpace = space;
        mWidth = (mContentWidth - (mSpace * 23)) / 24;
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = (mHeight / 10);
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);
        lineSize = (int) (1 * TabSportsNewActivity.scale);
    }

    /**
     * Expects at least 24 values, since the height loop reads mData[0] to mData[23]; the array is
     * kept by reference and read again in onDraw.
     */
    public void setData(float[] data) {
        Log.d(TAG, "--->setData()");
        String sunit = (String) ConfigHelper.getSharePref(PublicData.appContext2,
                "setting", "heightunit", ConfigHelper.DATA_STRING);
        // When the preference is missing, lengthunit keeps its previous value, which starts at 0,
        // the mile readout.
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        mData = data;
        float totalData = 0;
        maxData = 0;
        for (int i = 0; i < mData.length; i++) {
            Log.i(TAG, "--->>data[" + i + "]: " + data[i]);
            if (mData[i] > maxData)
                maxData = mData[i];

            totalData += mData[i];
        }

        average = totalData / 24;

        for (int i = 0; i < stepHeight.length; i++) {

            // Bars are scaled against 1, 3 or the day's maximum, whichever fits
            float st;
            if (maxData <= 1)
                st = 1;
            else if (maxData > 1 && maxData <= 3)
                st = 3;
            else
                st = maxData;

            // mHeight becomes the pixel height of the tallest bar, the same value on every pass.
            // Example: a maximum of 2.4 picks scale 3; with content height 300, an hour of 1.5
            // gets 1.5 / 3 * 300 = 150 pixels, and mHeight becomes 240.
            mHeight = (int) (maxData / st * mContentHeight);
            float h = (mData[i] / st * mContentHeight);
            Log.i(TAG, "--->>stand = " + st);
            stepHeight[i] = (int) h;
        }
    }

    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < 24; i++) {

            // Colour bands use the same 1, 3 or maximum scale as setData. With scale 3, values up
            // to 1 take the low colour, up to 2 the middle colour, and above 2 the high colour.
            float cur = mData[i];
            float mStandard = 0;
            if (maxData <= 1)
                mStandard = 1;
            else if (maxData > 1 && maxData <= 3)
                mStandard = 3;
            else
                mStandard = maxData;

            if (cur <= mStandard * 0.333333333f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > mStandard * 0.33333333f && cur <= mStandard * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * (mWidth + mSpace);
            // The top is measured up from the content bottom, while the bottom edge sits
            // textOffsetY above the content height.
            canvas.drawRect(left, mContentHeight - stepHeight[i], left + mWidth, mContentHeight - textOffsetY, mPaint);
            Log.i(TAG, "--->>stepHeight: " + stepHeight[i]);
            Log.i(TAG, "--->>drawRect: " + left + ", " + (mContentHeight - stepHeight[i]) + ", " + (left + mWidth) + ", " + (mContentHeight - textOffsetY));
        }
        mPaint.setColor(Color.parseColor(mColor[5]));
        // Cursor line, lineSize wide, from the top down to the bars' bottom edge at the drag
        // offset.
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mContentHeight - textOffsetY, mPaint);
        int textX;
        // Hours 0 to 11 put the readout to the right of the cursor and later hours to its left,
        // shifted by half a bar and 2 * textOffsetY either way.
        if (selectIndex < 12) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = mDrawOffset + leftOffset + textOffsetY * 2;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = mDrawOffset + leftOffset - textOffsetY * 2;
        }

        // Hours with no distance print nothing; otherwise the first line shows the hour index with
        // the hours string, and the second line shows the distance.
        if (mData[selectIndex] > 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            String strhour = selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours);
            canvas.drawText(strhour, textX, textOffsetY, mPaint);
            if (lengthunit == 0) {
                // The value goes through CommonUtil.KM2Mile and is shown to two decimals; the
                // kilometre branch prints the float unformatted.
                String strdist = String.format("%.2f", CommonUtil.KM2Mile(mData[selectIndex])) + " " + mContext.getString(R.string.feetmiles);
                canvas.drawText(strdist, textX, textOffsetY * 2, mPaint);
            } else {
                String strdist = mData[selectIndex] + " " + mContext.getString(R.string.km);
                canvas.drawText(strdist, textX, textOffsetY * 2, mPaint);
            }
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Hour ticks sit at quarter widths shifted by half a bar, and the final 23 is placed two
        // half-bars in from the right edge; the baseline is textOffsetY below the content height.
        canvas.drawText("0", leftOffset, mContentHeight + textOffsetY, mPaint);
        canvas.drawText("6", leftOffset + mContentWidth * 1 / 4, mContentHeight + textOffsetY, mPaint);
        canvas.drawText("12", leftOffset + mContentWidth * 2 / 4, mContentHeight + textOffsetY, mPaint);
        canvas.drawText("18", leftOffset + mContentWidth * 3 / 4, mContentHeight + textOffsetY, mPaint);
        canvas.drawText("23", mContentWidth - leftOffset * 2, mContentHeight + textOffsetY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event.getX()  " + event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int left = mDrawOffset + leftOffset + lineSize;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // The press stores the start point and the current offset, so moves are measured
                // from the press, not from the previous move.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Offsets under leftOffset snap to 0, and offsets past rightOffset are clamped to
                // it.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Half a bar is added before dividing so that the nearest slot wins. Example:
                // mWidth 36, mSpace 4 and offset 100 give (100 + 18) / 40 = 2.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 23) {
                    selectIndex = 23;
                }
                postInvalidate();

                break;
            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);
                break;
        }

        super.onTouchEvent(event);
        // Consuming the event keeps the ACTION_MOVE events coming to this view.
        return true;
    }
}
