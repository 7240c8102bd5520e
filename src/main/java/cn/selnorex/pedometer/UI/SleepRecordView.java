/*
 * Draws one night of sleep as a timeline of colored bars, with a draggable vertical cursor that
 * shows the time and sleep stage under it. setContentSize must be called before setData, because
 * setData and coverToSleepType turn times into pixels using the stored width. setData takes the
 * time span from the awake periods, formats the two end labels and builds typeData, the pixel
 * ranges that getSleepType searches. onTouchEvent moves mDrawOffset, and onDraw reads it to place
 * the cursor and build its label through covertTime and getSleepType.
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
import cn.selnorex.pedometer.activity.TabSportsNewSleepDayActivity;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SleepTypeData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SleepRecordView extends View {
    private static final String TAG = "SleepRecordView";
    private int downX;
    private int downY;
    private int moveX;
    private int distance;
    /**
     * Cursor position saved at the ACTION_DOWN that began the current drag; finger travel is added
     * to it.
     */
    private int mSaveOffset;
    /**
     * X position in pixels of the cursor line, kept between 0 and mContentWidth - lineSize by
     * onTouchEvent.
     */
    private int mDrawOffset;
    private int lineSize;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Colors by index: 0 for awake bars, 1 for light, 2 for deep.
     */
    private String[] mColor = {"#9F2B2C", "#468CDD", "#2B5E98"};
    private List<SleepTime> awakeData;
    private List<SleepTime> lightData;
    private List<SleepTime> deepData;
    private int mContentHeight;
    private int mContentWidth;
    private int textHeight;
    private int topOffset;
    private int mDeepHeight;
    private int mLightHeight;
    private int mAwakeHeight;
    private String startTime;
    private String endTime;
    /**
     * Earliest start and latest end, in epoch milliseconds, taken over the awake periods only.
     */
    private long startTimel;
    private long endTimel;
    /**
     * Pixel ranges tagged with stage codes 1 awake, 2 light and 3 deep, rebuilt on each setData
     * call.
     */
    private ArrayList<SleepTypeData> typeData;
    /**
     * Span length in whole minutes; bars are placed at minutes divided by this, scaled to
     * mContentWidth.
     */
    private float totalTime;
    private boolean isCheck;
    /**
     * Milliseconds per pixel, used by covertTime to map the cursor back to a clock time.
     */
    private float pTime;
    private Map<String, List<SleepTime>> data;
    private ClickCallBack callBack;
    private Context mContext;

    public SleepRecordView(Context context) {
        super(context);
        mContext = context;
        // Only this constructor sets up the paint; the other two leave Paint at its defaults.
        mPaint.setTextSize(12 * TabSportsNewSleepDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public SleepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SleepRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setContentSize(int contentWidth, int contentHeight) {
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;

        topOffset = mContentHeight / 10;

        textHeight = (int) (10 * TabSportsNewSleepDayActivity.scale);

        // Example with height 300 and scale 2: topOffset 30, textHeight 20, mDeepHeight 250,
        // mLightHeight 83 and mAwakeHeight 124, so deep bars span 30 to 250, light bars 113 to 250
        // and awake bars 154 to 250.
        mDeepHeight = mContentHeight - topOffset - textHeight;
        mLightHeight = mDeepHeight * 1 / 3;
        mAwakeHeight = mLightHeight * 3 / 2;

        lineSize = (int) (1 * TabSportsNewSleepDayActivity.scale);
    }

    /**
     * The map must hold lists under "AWAKE", "LIGHT" and "DEEP", because their sizes are read at
     * once; with an empty awake list the span stays 0 to 0.
     */
    public void setData(Map<String, List<SleepTime>> data) {
        this.data = data;

        awakeData = data.get("AWAKE");
        lightData = data.get("LIGHT");
        deepData = data.get("DEEP");

        Log.d(TAG, "==>>awakeData.size():" + awakeData.size());
        Log.d(TAG, "==>>lightData.size():" + lightData.size());
        Log.d(TAG, "==>>deepData.size():" + deepData.size());

        startTimel = 0;
        endTimel = 0;

        // The overall time span is taken from the awake periods
        for (int i = 0; i < awakeData.size(); i++) {
            if (i == 0) {
                startTimel = awakeData.get(i).startTime;
                endTimel = awakeData.get(i).endTime;
            } else {
                if (awakeData.get(i).startTime < startTimel) {
                    startTimel = awakeData.get(i).startTime;
                }
                if (awakeData.get(i).endTime > endTimel) {
                    endTimel = awakeData.get(i).endTime;
                }
            }
        }
        SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
        // Formatting in GMT shows the stored millisecond values as they are, without adding the
        // device's zone offset.
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        startTime = sdFormat.format(new Date(startTimel));
        endTime = sdFormat.format(new Date(endTimel));
        Log.d(TAG, "==startTime1:" + startTime);
        Log.d(TAG, "==endTime1:" + endTime);
        // Integer division drops the seconds before the float conversion, so a span of 7 h 59 min
        // 50 s gives 479.
        totalTime = (endTimel - startTimel) / 1000 / 60;
        // Divides by mContentWidth - 2 rather than the full width; for example, 8 h (28,800,000
        // ms) over a 482 px view gives 60,000 ms, one minute, per pixel.
        pTime = (float) (endTimel - startTimel) / (mContentWidth - 2);

        // Needs startTimel, totalTime and mContentWidth to be set first, which is why it runs
        // last.
        coverToSleepType();

    }

    public void setClickCallBacke(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    public interface ClickCallBack {
        void click();
    }

    /**
     * Bars are placed by minutes from startTimel. For example, with totalTime 480 and width 480, a
     * light period that starts 60 min in and lasts 30 min is drawn from x 60 to 90. Awake, light
     * and deep are drawn in that order, so a taller deep bar covers a shorter bar at the same x.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < awakeData.size(); i++) {
            int mWidth = (int) (getTime(awakeData.get(i).startTime, awakeData.get(i).endTime) / totalTime * mContentWidth);
            int mX = (int) (getTime(startTimel, awakeData.get(i).startTime) / totalTime * mContentWidth);
            mPaint.setColor(Color.parseColor(mColor[0]));
            canvas.drawRect(mX, topOffset + mAwakeHeight, mX + mWidth, mDeepHeight, mPaint);
        }

        for (int i = 0; i < lightData.size(); i++) {
            int mWidth = (int) (getTime(lightData.get(i).startTime, lightData.get(i).endTime) / totalTime * mContentWidth);
            int mX = (int) (getTime(startTimel, lightData.get(i).startTime) / totalTime * mContentWidth);
            mPaint.setColor(Color.parseColor(mColor[1]));
            canvas.drawRect(mX, topOffset + mLightHeight, mX + mWidth, mDeepHeight, mPaint);
        }

        for (int i = 0; i < deepData.size(); i++) {
            int mWidth = (int) (getTime(deepData.get(i).startTime, deepData.get(i).endTime) / totalTime * mContentWidth);
            int mX = (int) (getTime(startTimel, deepData.get(i).startTime) / totalTime * mContentWidth);
            mPaint.setColor(Color.parseColor(mColor[2]));
            canvas.drawRect(mX, topOffset, mX + mWidth, mDeepHeight, mPaint);
        }

        // The paint stays black from here on, for the end labels, the cursor line and its text.
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startTime, 0, mDeepHeight + (textHeight), mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endTime, mContentWidth, mDeepHeight + (textHeight), mPaint);

        // The cursor line runs from the top of the view to the bottom of the bars and is lineSize
        // wide.
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mDeepHeight, mPaint);
        // The label sits right of the line in the left half and left of it in the right half, 5
        // scaled pixels away, so it stays inside the view.
        int textX = 0;
        if (mDrawOffset < mContentWidth / 2) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = (int) (5 * TabSportsNewSleepDayActivity.scale);
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = (int) (-5 * TabSportsNewSleepDayActivity.scale);
        }
        String tmp = getSleepType(mDrawOffset);

        // No label is drawn when no period covers the cursor.
        if (!"".equals(tmp)) {
            canvas.drawText(covertTime(mDrawOffset) + " " + tmp, mDrawOffset + textX, textHeight, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;

            case MotionEvent.ACTION_UP:
                break;

            // The offset follows the finger relative to where the drag began, so the line does not
            // jump to the touch point.
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                if (mDrawOffset < 0) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > mContentWidth - lineSize) {
                    mDrawOffset = mContentWidth - lineSize;
                }
                postInvalidate();
                break;

            default:
                break;
        }

        // distance is set only on moves and keeps its value between gestures; while it is nonzero
        // every event is consumed here, otherwise default View handling decides.
        return distance == 0 ? super.onTouchEvent(event) : true;
    }

    /**
     * Each time is cut to whole minutes before subtracting, so 90,000 ms and 150,000 ms give 2 - 1
     * = 1 minute.
     */
    private long getTime(long sTime, long eTime) {
        return eTime / 1000 / 60 - sTime / 1000 / 60;
    }

    /**
     * Turns a cursor x into a clock time, px times pTime plus startTimel, formatted in GMT like
     * the end labels.
     */
    private String covertTime(int px) {
        long time = (long) (px * pTime + startTimel);
        SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdFormat.format(new Date(time));
    }

    /**
     * Uses the same minute-to-pixel scaling as onDraw, so the typeData ranges match the drawn
     * bars.
     */
    private void coverToSleepType() {
        typeData = new ArrayList<SleepTypeData>();
        for (Map.Entry<String, List<SleepTime>> dataMap : data.entrySet()) {
            if (dataMap.getKey() == "AWAKE") {
                List<SleepTime> awakeTime = dataMap.getValue();
                for (int i = 0; i < awakeTime.size(); i++) {
                    SleepTypeData awakeType = new SleepTypeData();
                    awakeType.startTimePx = (int) (getTime(startTimel, awakeTime.get(i).startTime) / totalTime * mContentWidth);
                    awakeType.endTimePx = (int) (getTime(startTimel, awakeTime.get(i).endTime) / totalTime * mContentWidth);
                    awakeType.type = 1;
                    typeData.add(awakeType);
                }
            }
            if (dataMap.getKey() == "LIGHT") {
                List<SleepTime> lightTime = dataMap.getValue();
                for (int i = 0; i < lightTime.size(); i++) {
                    SleepTypeData lightType = new SleepTypeData();
                    lightType.startTimePx = (int) (getTime(startTimel, lightTime.get(i).startTime) / totalTime * mContentWidth);
                    lightType.endTimePx = (int) (getTime(startTimel, lightTime.get(i).endTime) / totalTime * mContentWidth);
                    lightType.type = 2;
                    typeData.add(lightType);
                }
            }
            if (dataMap.getKey() == "DEEP") {
                List<SleepTime> deepTime = dataMap.getValue();
                for (int i = 0; i < deepTime.size(); i++) {
                    SleepTypeData deepType = new SleepTypeData();
                    deepType.startTimePx = (int) (getTime(startTimel, deepTime.get(i).startTime) / totalTime * mContentWidth);
                    deepType.endTimePx = (int) (getTime(startTimel, deepTime.get(i).endTime) / totalTime * mContentWidth);
                    deepType.type = 3;
                    typeData.add(deepType);
                }
            }
        }
    }

    /**
     * Ranges are matched with inclusive ends, so a pixel on a shared boundary belongs to both
     * neighbouring periods.
     */
    private String getSleepType(int px) {
        // 0 = none, 1 = awake, 2 = light, 3 = deep; the highest type covering px wins
        int type = 0;
        for (int i = 0; i < typeData.size(); i++) {
            if ((px >= typeData.get(i).startTimePx) && (px <= typeData.get(i).endTimePx)) {
                if (typeData.get(i).type > type) {
                    type = typeData.get(i).type;
                }
            }
        }
        // Stage names are string resources from the context, shown in lower case after the time.
        String typeStr = "";
        if (type == 0) {
            typeStr = "";
        } else if (type == 1) {
            typeStr = mContext.getString(R.string.awake_times).toLowerCase();
        } else if (type == 2) {
            typeStr = mContext.getString(R.string.light_sleep).toLowerCase();
        } else if (type == 3) {
            typeStr = mContext.getString(R.string.deep_sleep).toLowerCase();
        }
        return typeStr;
    }

}
