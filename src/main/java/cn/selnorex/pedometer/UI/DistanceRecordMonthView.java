/*
 * Draws one bar per day for a month of distance records, with odd day numbers under the bars and a
 * draggable cursor whose selected day shows its distance in miles or kilometres. setSpace, called
 * after setContentSize, lays out slot widths for 31 days. setData converts each record's dist to
 * rounded kilometres, finds the maximum and caches each bar's top gap. setStandard, which needs
 * that maximum, can raise the colour scale; onTouchEvent updates mDrawOffset and selectIndex,
 * which onDraw reads along with the stored list.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.TabSportsNewDistanceMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

public class DistanceRecordMonthView extends View {

    private int moveY, moveX, downX, downY, distance;
    private int textOffsetY;
    /**
     * Per day, the empty space above the bar within mZHeight - textOffsetY, in list order.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private int mZWidth;
    private int mZHeight;
    private int leftOffset, rightOffset;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by setStandard; when it is larger than the month's maximum, it widens the colour bands
     * in onDraw.
     */
    private int standard;
    private int mContentWidth;
    private int mContentHeight;
    private String mColor[] = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    private int mSaveOffset;
    /**
     * Held by reference; onDraw and onTouchEvent read its size and entries, so setData must run
     * before either.
     */
    private List<AllRecordData> data;
    private int pageCount;
    private int mDrawOffset;
    private int mSpace;
    private int lineSize;
    private float maxData;
    private int selectIndex;
    private float average;


    private int standardHeight;
    private int topOffset;
    private Context context;
    private int lengthunit = 0;

    /**
     * Only this constructor sets up the paint; the other constructors keep the Paint defaults
     * until onDraw sets size and alignment.
     */
    public DistanceRecordMonthView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewDistanceMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public DistanceRecordMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DistanceRecordMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    /**
     * Example: width 930 and space 3 give mZWidth (930 - 90) / 31 = 27, leftOffset 13 and
     * rightOffset 930 - 27 - 3 = 900.
     */
    public void setSpace(int space) {
        mSpace = space;
        mZWidth = (mContentWidth - (mSpace * 30)) / 31;
        mZHeight = mContentHeight;
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = (mZHeight / 10);
        textOffsetY = (int) (10 * TabSportsNewDistanceMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewDistanceMonthActivity.scale);
    }

    public void setData(List<AllRecordData> list) {
        String sunit = (String) ConfigHelper.getSharePref(PublicData.appContext2,
                "setting", "heightunit", ConfigHelper.DATA_STRING);
        // With no stored preference, lengthunit keeps its previous value, which starts at 0, the
        // mile readout.
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        data = list;
        pageCount = list.size() / 31;
        float totalData = 0;
        maxData = 0;
        stepHeight.clear();
        for (int i = 0; i < list.size(); i++) {
            // metres to kilometres, rounded to two decimals
            float dist = Math.round((float) list.get(i).dist / 1000 * 100) / 100.0f;
            if (dist > maxData)
                maxData = dist;

            totalData += dist;
        }

        // This is float division, so an empty list yields NaN rather than throwing.
        average = totalData / list.size();

        for (int i = 0; i < list.size(); i++) {

            float dist = Math.round((float) list.get(i).dist / 1000 * 100) / 100.0f;
            // The gap is (max - dist) / max of the usable height. Example: 1234 m rounds to 1.23
            // km; with a maximum of 4.92 km and usable height 200, the gap is 0.75 * 200 = 150. A
            // month of zeros keeps ratio 1, the full gap.
            float newsteps = 1;
            if (maxData != 0)
                newsteps = (maxData - dist) / maxData;

            int h = (int) (newsteps * (mZHeight - textOffsetY));

            stepHeight.add(h);
        }
    }

    /**
     * Call this after setData, because it reads maxData; standardHeight is 0 when the standard
     * reaches the maximum, and uses the 0.5 ratio when there is no data.
     */
    public void setStandard(int data) {
        standard = data;
        float newsteps = 0.5f;
        if (maxData != 0) {
            if (maxData - standard > 0)
                newsteps = (maxData - standard) / maxData;
            else
                newsteps = 0;
        }
        standardHeight = (int) (newsteps * (mZHeight - textOffsetY));

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            // The value is rounded to kilometres exactly as in setData; the bands are thirds of
            // the larger of the maximum and the standard.
            float cur = Math.round((float) data.get(i).dist / 1000 * 100) / 100.0f;
            float mStandard = maxData > standard ? maxData : standard;
            if (cur <= mStandard * 0.333333333f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > mStandard * 0.33333333f && cur <= mStandard * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * (mZWidth + mSpace);

            // Bars run from topOffset plus the cached gap down to the full content height.
            canvas.drawRect(left, topOffset + stepHeight.get(i), left + mZWidth, mZHeight, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor(mColor[4]));
            mPaint.setTextSize(7 * TabSportsNewDistanceMonthActivity.scale);
            // Only odd day numbers (1, 3, 5 ...) are drawn, centred under their bar, textOffsetY
            // below the content height.
            if ((i + 1) % 2 == 1)
                canvas.drawText((i + 1) + "", left + mZWidth / 2, mContentHeight + textOffsetY * 1, mPaint);
        }
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mContentHeight, mPaint);
        mPaint.setTextSize(10 * TabSportsNewDistanceMonthActivity.scale);
        int textX;
        // Days before index 15 put the readout to the right of the cursor, and later days to its
        // left.
        if (selectIndex < 15) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = mDrawOffset + leftOffset + textOffsetY * 1;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = mDrawOffset + leftOffset - textOffsetY * 1;
        }

        // The size check guards the empty list, where the touch clamp leaves selectIndex at -1.
        if (data.size() > 0 && data.size() > selectIndex) {

            float cur = Math.round((float) data.get(selectIndex).dist / 1000 * 100) / 100.0f;
            if (cur > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                if (lengthunit == 0) {
                    String strdist = String.format("%.2f", CommonUtil.KM2Mile(cur)) + " " + context.getString(R.string.feetmiles);
                    canvas.drawText(strdist, textX, textOffsetY * 2, mPaint);
                } else {
                    canvas.drawText(cur + " " + context.getString(R.string.km), textX, textOffsetY * 2, mPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int left = mDrawOffset + leftOffset + lineSize;

                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;


                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                // Offsets under leftOffset snap to 0, and those past rightOffset are clamped to
                // it.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Half a bar is added before dividing so the nearest slot is picked. Example:
                // mZWidth 27, mSpace 3 and offset 95 give (95 + 13) / 30 = 3; the clamp keeps the
                // index below the list size when a month has fewer than 31 records.
                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                if (selectIndex >= data.size()) {
                    selectIndex = data.size() - 1;
                }

                postInvalidate();


                break;
            case MotionEvent.ACTION_UP:

                break;
        }

        super.onTouchEvent(event);
        // Returning true consumes the press, so the moves that follow reach this view.
        return true;
    }
}
