/*
 * Stand-in for the android-wheel library's wheel, which no registry here serves: a column showing
 * the adapter's items around the current one. A vertical drag moves the current item by the rows
 * dragged and tells the scrolling listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float downY;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // An out-of-range index is clamped here, and a null adapter throws. The android-wheel
        // library's non-cyclic wheel ignores such an index and does nothing without an adapter.
        currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        showItems();
    }

    /** animated: the move is a scroll, which the scrolling listeners are told of */
    public void setCurrentItem(int index, boolean animated) {
        if (!animated) {
            setCurrentItem(index);
            return;
        }
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
        setCurrentItem(index);
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private void showItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                TextView item = (TextView) adapter.getItem(i, this);
                item.setTextColor(i == currentItem ? Color.BLACK : Color.GRAY);
                addView(item);
            }
        }
    }

    /**
     * Only a finished drag moves this wheel, by whole rows, unlike the library, which scrolls with
     * the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int rowHeight = getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight()
                    : (int) (40 * getResources().getDisplayMetrics().density);
            int rows = (int) ((downY - event.getY()) / rowHeight);
            if (rows != 0) {
                setCurrentItem(currentItem + rows, true);
            }
        }
        return true;
    }
}
