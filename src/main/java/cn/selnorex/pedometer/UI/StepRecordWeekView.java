/*
 * Lays seven bars side by side, derives their pixel geometry from the content size and gap, and
 * moves a cursor line as the user drags. Call order matters: setContentSize and then setSpace must
 * run before setData or setData2, because bar heights are computed from mHeight, topOffset and
 * textOffsetY. Bar heights come from whichever setter ran last. Dates, bar colours and the cursor
 * label always come from the records passed to setData2, so that list needs at least seven entries
 * before the first draw. Touch moves change mDrawOffset and selectIndex, and the redraw that
 * follows reads both.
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
import cn.selnorex.pedometer.activity.TabSportsNewStepWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.List;

/**
 * Bar chart of seven daily step counts with a draggable vertical cursor. Only the one-argument
 * constructor sets up the paint; every constructor keeps the context for the step label.
 */
public class StepRecordWeekView extends View {
    private static final String TAG = "StepRecordWeekView";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mWidth;
    private int mHeight;
    private int[] mData;
    private int maxData;
    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int textOffsetY;
    private int lineSize;
    /**
     * Horizontal pixel position of the cursor line. It starts at 0, which puts the cursor over the
     * first bar.
     */
    private int mDrawOffset;
    private int average;
    /**
     * Each slot is the empty gap above a bar rather than the bar's height: a larger value means a
     * shorter bar.
     */
    private int[] stepHeight = new int[7];
    private List<AllRecordData> mList;
    /**
     * Only indices 0–2 (bar colour bands) and 5 (cursor) are read here.
     */
    private String[] mColor = new String[] { "#A83632", "#2E68FF", "#1B7A43",
            "#242424", "#7C7D7E", "#B9BABB" };
    private int downX, downY, moveX, moveY, distance,selectIndex;
    private int mSaveOffset;
    /**
     * Records from setData2, which onDraw indexes 0–6 and at selectIndex.
     */
    private Object[] mObj;
    private Context context;

    public StepRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public StepRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StepRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize(12.0f * TabSportsNewStepWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context=context;
    }

    public void setContentSize(final int width, final int height) {
        mContentWidth = width;
        mContentHeight = height;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    public void setSpace(final int space) {
        mSpace = space;
        // Seven gaps and eight bar widths share the content width. For example, width 800 and
        // space 20 give (800-140)/8 = 82, leftOffset 41 and rightOffset 800-82-20 = 698.
        mWidth = (mContentWidth - 7 * mSpace) / 8;
        mHeight = (mContentHeight);
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewStepWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewStepWeekActivity.scale);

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
     * stepHeight holds seven slots, so an array longer than seven throws.
     */
    public void setData(final int data[]) {
        mData = data;
        int sum = 0;
        maxData = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != 0)
                Log.d(">>>", "==>>" + i + ":" + mData[i]);

            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            sum += mData[i];
        }
        // The total is always divided by seven, whatever the array length.
        average = sum / 7;

        float scale;
        int stepHeightTmp;
        for (int i = 0; i < mData.length; i++) {
            scale = 1;
            if (maxData != 0) {
                // The scale is the fraction below the maximum. With max 8000, a day of 2000 gives
                // 0.75, so that bar leaves three quarters of the usable height empty. If every
                // value is zero, each bar gets the full gap.
                scale = (float) (maxData - mData[i]) / maxData;
            }
            stepHeightTmp = (int) ((mHeight - topOffset - textOffsetY) * scale);
            stepHeight[i] = stepHeightTmp;
        }
    }

    public void setData2(List<AllRecordData> mList) {
        // Copies the list into an array so onDraw can index it by bar.
        mObj = new Object[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            mObj[i] = mList.get(i);
        }
        int sum = 0;
        maxData = 0;
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData data = (AllRecordData) mObj[i];
            if (data.steps > maxData) {
                maxData = data.steps;
            }
            sum += data.steps;
        }
        average = sum / 7;
        float scale;
        int stepHeightTmp;
        for (int i = 0; i < mObj.length; i++) {
            scale = 1;
            AllRecordData data = (AllRecordData) mObj[i];
            if (maxData != 0) {
                scale = (float) (maxData - data.steps) / maxData;
            }
            stepHeightTmp = (int) ((mHeight - topOffset - textOffsetY) * scale);
            stepHeight[i] = stepHeightTmp;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left;
        for (int i = 0; i < 7; i++) {
            AllRecordData data = (AllRecordData) mObj[i];
            int step = data.steps;

            int bzgg = 0;

            // Picks the reference value for the colour bands. A max of 600 uses 1000, giving cuts
            // near 333 and 667. A max of 3000 uses 4000, giving cuts near 1333 and 2667. A max of
            // 9000 uses 9000 itself, giving cuts at 3000 and 6000.
            if (maxData <= 1000) {
                bzgg = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                bzgg = 4000;
            } else {
                bzgg = maxData;
            }

            if (step <= 0.33333334f * bzgg) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (step > 0.33333334f * bzgg && step <= 0.6666667f * bzgg) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }


            // Bars start one bar-plus-gap apart. With the example sizes, bar 3 starts at 3*102 =
            // 306.
            left =  i * (mWidth + mSpace);
            canvas.drawRect(left, stepHeight[i] + topOffset * 2, left + mWidth,
                    mHeight - textOffsetY * 0, mPaint);
            mPaint.setColor(Color.parseColor(mColor[5]));
            // Runs on every loop pass, drawing the full-height cursor lineSize pixels wide at
            // mDrawOffset.
            canvas.drawRect(mDrawOffset, (float) 0, mDrawOffset + lineSize,
                    mHeight - textOffsetY * 0, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10.0f * TabSportsNewStepWeekActivity.scale);
            // Centres each date under its bar, 2*textOffsetY below the chart height.
            canvas.drawText(data.date, leftOffset + mWidth * i + mSpace * i,
                    mHeight + textOffsetY * 2, mPaint);
        }


        int stepLeft;
        // For the first four bars the label starts at the cursor and runs right. Later bars align
        // the text's right end 2*textOffsetY left of the cursor, which keeps the label inside the
        // chart near the right edge.
        if(selectIndex<4){
            mPaint.setTextAlign(Paint.Align.LEFT);
            stepLeft = leftOffset + mDrawOffset;
        }else{
            mPaint.setTextAlign(Paint.Align.RIGHT);
            stepLeft = leftOffset + mDrawOffset-textOffsetY*2;
        }

        AllRecordData data = (AllRecordData) mObj[selectIndex];
        // Days with zero steps get no count label.
        if (data.steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(data.steps+" "+context.getString(R.string.bar_title_steps), stepLeft, textOffsetY * 2, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event.getX()  " + event.getX());
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int d = leftOffset + lineSize;
            d = d + mDrawOffset;

            downX = (int) event.getX();
            downY = (int) event.getY();

            // Remembers the cursor position at touch-down so each move adds the drag distance to
            // where the drag began.
            mSaveOffset = mDrawOffset;
            break;
        case MotionEvent.ACTION_UP:
            System.out.println("mDrawOffset--------------"+mDrawOffset);
            break;
        case MotionEvent.ACTION_MOVE:
            moveX = (int) event.getX();
            distance = moveX - downX;
            mDrawOffset = mSaveOffset + distance;
            System.out.println("mDrawOffset" + mDrawOffset);
            // Any position left of leftOffset snaps to 0, not to leftOffset. With the example
            // sizes, an offset of 30 becomes 0.
            if (mDrawOffset < leftOffset){
                mDrawOffset = 0;
            }
            if (mDrawOffset > rightOffset){
                mDrawOffset = rightOffset;
            }
            // Maps the cursor to a bar slot. With 82/20 sizes, offset 300 gives 341/102 = 3.
            // Offset 698 gives 739/102 = 7, which is then capped at 6.
            selectIndex=(mDrawOffset+leftOffset)/(mWidth+mSpace);
            if(selectIndex>6){
                selectIndex=6;
            }
            postInvalidate();
            break;
        default:
            break;
        }

        super.onTouchEvent(event);
        // Returning true claims the gesture, so this view keeps getting the move and up events
        // that follow a down.
        return true;
    }
}
