/*
 * Draws a day's steps as 24 hourly bars, with a draggable vertical cursor that labels the hour and
 * step count under it. Calls must come in order: setContentSize stores the area, setSpace derives
 * the bar width and offsets from it, and setData scales the counts into stepHeight. onTouchEvent
 * moves mDrawOffset and derives selectIndex, which onDraw reads to draw the cursor and its label.
 * Bar heights and colors share one scale: 1000, 4000 or the largest count.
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
import cn.selnorex.pedometer.activity.TabSportsNewActivity;

public class StepRecordView extends View
{
    /**
     * Bar heights in pixels for hours 0 to 23, filled by setData.
     */
    private int[] stepHeight = new int[24];
    private int average;

    private int[] mData;
    private int maxData;
    /**
     * Sum of the negative entries, which setData adds to every entry equal to the maximum.
     */
    private int negativeSum = 0;

    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mHeight;
    private int mWidth;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indexes 0 to 2 color the bars by thirds of the scale and index 5 colors the cursor line.
     */
    private String[] mColor ={ "#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E","#B9BABB" };

    private int textOffsetY;
    private int leftOffset;
    private int rightOffset;
    private int topOffset;

    private int lineSize;
    private int selectIndex;

    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private int distance;
    private int mSaveOffset;
    private int mDrawOffset;

    private Context context;

    public StepRecordView(Context context)
    {
        super( context );
        mPaint.setTextSize( 12 * TabSportsNewActivity.scale );
        mPaint.setColor( Color.BLACK );
        mPaint.setTextAlign( Paint.Align.CENTER );
        mPaint.setStyle( Paint.Style.FILL );
        this.context = context;
    }

    public StepRecordView(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        this.context = context;
    }

    public StepRecordView(Context context, AttributeSet attrs, int defStyle)
    {
        super( context, attrs, defStyle );
        this.context = context;
    }

    public void setContentSize(int contentWidth, int contentHeight)
    {
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;

    }

    /**
     * Must follow setContentSize. For example, width 504 and space 4 give a bar width of (504 -
     * 92) / 24 = 17, leftOffset 8 and rightOffset 504 - 17 - 4 = 483.
     */
    public void setSpace(int space)
    {
        this.mSpace = space;
        this.mWidth = (mContentWidth - mSpace * 23) / 24;
        this.mHeight = mContentHeight;

        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;

        topOffset = mHeight / 10;

        textOffsetY = (int) (10*TabSportsNewActivity.scale);

        lineSize = (int) (1*TabSportsNewActivity.scale);
    }

    /**
     * Expects 24 entries; onDraw and stepHeight index hours 0 to 23.
     */
    public void setData(int[] data)
    {
        mData = data;
        int sum = 0;
        // maxData starts at 0, so with no positive entry the entries equal to 0 are treated as the
        // maximum.
        maxData = 0;
        negativeSum = 0;
        for (int i = 0; i < mData.length; i++)
        {
            if( mData[i]!=0 ){
                Log.d( ">>>", "==>>"+i+":"+ mData[i] );
            }
            if( mData[i] < 0 ){
                negativeSum += mData[i];
            }
            if( mData[i]>maxData ){
                maxData =  mData[i];
            }
            sum += mData[i];
        }

        // The maximum entries absorb the sum of negative values
        int[] tmp = new int[mData.length];
        // Example: with a maximum of 3000 and negatives summing to -200, every slot that held 3000
        // now holds 2800.
        for( int i=0;i<mData.length;i++ ){
            if( maxData == mData[i] ){
                tmp[i] = maxData + negativeSum;
            }else{
                tmp[i] = mData[i];
            }
        }
        mData = tmp;
        average = sum / 24;
        int mStandard;

        for (int i = 0; i < mData.length; i++)
        {
            // The scale is 1000 for small days, 4000 up to 4000, and otherwise the maximum itself.
            // For example, with maxData 2500 and height 200, an entry of 2500 is 2500 / 4000 * 200
            // = 125 px tall. The scale uses maxData from before the adjustment, while heights use
            // the adjusted values.
            if( maxData <= 1000 ){
                mStandard = 1000;
            }else if( maxData > 1000 && maxData <= 4000 ){
                mStandard = 4000;
            }else{
                mStandard = maxData;
            }
            // Replaces the mHeight set in setSpace with the pixel height of the maximum.
            mHeight = (int)(( (float) maxData/mStandard) * (mContentHeight));
            stepHeight[i] = (int) (( (float) mData[i]/mStandard) * (mContentHeight));
        }
    }

    protected void onDraw(Canvas canvas)
    {
        int mStandard;

        for (int i = 0; i < 24; i++)
        {
            int cur= mData[i];
            if( maxData <= 1000 ){
                mStandard = 1000;
            }else if( maxData > 1000 && maxData <= 4000 ){
                mStandard = 4000;
            }else{
                mStandard = maxData;
            }
            // Color bands use the same scale: with scale 4000, a count up to about 1333 gets color
            // 0, up to about 2667 color 1, and anything above that color 2.
            if ( cur <= mStandard * 0.33333334f )
            {
                mPaint.setColor( Color.parseColor( mColor[0] ) );
            }
            else if ( cur > mStandard * 0.33333334f && cur <= mStandard * 0.6666667f )
            {
                mPaint.setColor( Color.parseColor( mColor[1] ) );
            }
            else
            {
                mPaint.setColor( Color.parseColor( mColor[2] ) );
            }

            // Bars step by bar width plus gap, so width 17 and gap 4 put hour 6 at x 126; bottoms
            // sit textOffsetY above the content height to leave room for the axis labels.
            int left = (i) * (mWidth + mSpace);
            canvas.drawRect( left, mContentHeight - stepHeight[i] - textOffsetY, left + mWidth, mContentHeight
                    - textOffsetY, mPaint );
        }

        mPaint.setColor( Color.parseColor( mColor[5] ) );
        canvas.drawRect( mDrawOffset, 0, mDrawOffset + lineSize, mContentHeight - textOffsetY, mPaint );
        int textX = 0;
        // The label goes right of the cursor for hours 0 to 11 and left of it from hour 12, offset
        // by two text heights.
        if( selectIndex<12 ){
            mPaint.setTextAlign( Paint.Align.LEFT );
            textX = leftOffset + mDrawOffset + textOffsetY*2;
        }else{
            mPaint.setTextAlign( Paint.Align.RIGHT );
            textX = (leftOffset+mDrawOffset) -  textOffsetY*2;
        }
        // selectIndex starts at 0, so before any drag the label shows hour 0 if it has steps;
        // hours whose adjusted count is zero or negative get no label.
        if (mData[selectIndex] > 0)
        {
            mPaint.setColor( Color.parseColor( "#000000" ) );
            canvas.drawText( selectIndex + " " + context.getString( R.string.sleeps_hint_hours ), textX, textOffsetY,
                    mPaint );
            canvas.drawText( mData[selectIndex] + " " + context.getString( R.string.bar_title_steps), textX,
                    textOffsetY * 2, mPaint );
        }

        mPaint.setTextAlign( Paint.Align.CENTER );
        mPaint.setColor( Color.parseColor( "#000000" ) );

        // Hour labels sit at quarter widths, each shifted by half a bar; the last one is placed
        // two half-bars in from the right edge.
        canvas.drawText( "0", leftOffset, mContentHeight + textOffsetY, mPaint);
        canvas.drawText( "6",leftOffset+mContentWidth*1/4, mContentHeight + textOffsetY, mPaint);
        canvas.drawText( "12",leftOffset+mContentWidth*2/4, mContentHeight + textOffsetY, mPaint);
        canvas.drawText( "18",leftOffset+mContentWidth*3/4, mContentHeight + textOffsetY, mPaint);
        canvas.drawText( "23",mContentWidth-leftOffset*2, mContentHeight + textOffsetY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Down records the start point and the current offset; moves apply the finger's travel to
        // that saved offset.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                int mX = leftOffset + lineSize + mDrawOffset;
                {

                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    mSaveOffset = mDrawOffset;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                {

                    moveX = (int) event.getX();
                    distance = moveX - downX;
                    mDrawOffset = mSaveOffset + distance;
                    // Offsets below leftOffset snap to 0 and offsets above rightOffset snap to
                    // rightOffset, so 5 with leftOffset 8 becomes 0.
                    if (mDrawOffset < leftOffset)
                    {
                        mDrawOffset = 0;
                    }
                    if (mDrawOffset > rightOffset)
                    {
                        mDrawOffset = rightOffset;
                    }

                    // Hour under the cursor: for example, offset 120 with leftOffset 8, width 17
                    // and gap 4 gives 128 / 21 = 6.
                    selectIndex = (mDrawOffset+leftOffset) / (mWidth + mSpace);
                    if( selectIndex > 23){
                        selectIndex = 23;
                    }

                    postInvalidate();
                }
                break;

            default:
                break;
        }

        // Always returns true, so the view keeps receiving the move events of a drag that starts
        // on it.
        super.onTouchEvent( event );
        return true;

    }

}
