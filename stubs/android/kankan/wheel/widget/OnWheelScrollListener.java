/*
 * Stand-in for the android-wheel library's scroll listener, which no registry here serves: only
 * the members that the app's popups call.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
