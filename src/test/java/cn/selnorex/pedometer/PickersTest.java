/*
 * Checks the birthday and height popups of the settings tab. open clicks a row and takes the
 * latest popup from the application shadow, and drag moves one of its wheels by whole rows with a
 * synthetic touch. The tests then read back the year, month, day, height and unit from the
 * "setting" preferences. The birthday wheels write on each change, while the height wheels write
 * only through the save button.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.R;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The birthday and height popups of the settings tab. A wheel row is 40 px high.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Created on the first open and reused, so every popup in a test belongs to one MainActivity.
     */
    private MainActivity main;

    private static void store(String key, Object value) {
        ConfigHelper.setSharePref(App.app(), "setting", key, value);
    }

    private static Object stored(String key, int type) {
        return ConfigHelper.getSharePref(App.app(), "setting", key, type);
    }

    /** opens the popup of the settings row; its wheels carry the ids 1, 2 and 3 */
    private PopupWindow open(int row) {
        if (main == null) {
            main = App.start();
            ((RadioButton) main.findViewById(R.id.tab_rb_d)).performClick();
            App.idle();
        }
        main.findViewById(row).performClick();
        // The popup is found through the application shadow rather than through a view, so open
        // returns the most recent popup shown.
        PopupWindow popup = shadowOf(App.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static WheelView wheel(PopupWindow popup, int id) {
        return (WheelView) popup.getContentView().findViewById(id);
    }

    /** drags the wheel up by rows (down for a negative count) */
    private static void drag(WheelView wheel, int rows) {
        // Touches down at y 1000 and lifts 10 ms later at 1000 minus rows times 40. With 40 px
        // rows a count of 2 moves the finger 80 px up, and the tests rely on the wheel then
        // advancing by that many items.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 1000 - rows * 40, 0));
    }

    @Test
    public void birthdayWheelsStoreTheDate() {
        store("YEAR_ITEM", 1999);
        store("MONTH_ITEM", 2);
        store("DAY_ITEM", 10);
        PopupWindow popup = open(R.id.layout_birthdate);
        // Indices are zero-based from each wheel's first value: year 1999 at index 9 puts 1990
        // first, month 2 sits at index 1 and day 10 at index 9.
        assertEquals(9, wheel(popup, 1).getCurrentItem());
        assertEquals(1, wheel(popup, 2).getCurrentItem());
        assertEquals(9, wheel(popup, 3).getCurrentItem());

        drag(wheel(popup, 1), 1);
        assertEquals(2000, stored("YEAR_ITEM", ConfigHelper.DATA_INT));
        // Forty rows overshoot the day wheel, which stops on its last item; with year 2000 and
        // month 2 that is day 29.
        drag(wheel(popup, 3), 40);
        assertEquals(29, stored("DAY_ITEM", ConfigHelper.DATA_INT));
        drag(wheel(popup, 2), -1);
        assertEquals(1, stored("MONTH_ITEM", ConfigHelper.DATA_INT));
    }

    @Test
    public void dayMovesToTheLastDayOfAShorterMonth() {
        store("YEAR_ITEM", 1999);
        store("MONTH_ITEM", 1);
        store("DAY_ITEM", 31);
        PopupWindow popup = open(R.id.layout_birthdate);
        // From 31 January, three rows up reach April, whose 30 days pull the day back to 30 at
        // index 29; two rows down then reach February 1999, which has 28.
        drag(wheel(popup, 2), 3);
        assertEquals(4, stored("MONTH_ITEM", ConfigHelper.DATA_INT));
        assertEquals(30, stored("DAY_ITEM", ConfigHelper.DATA_INT));
        assertEquals(29, wheel(popup, 3).getCurrentItem());
        drag(wheel(popup, 2), -2);
        assertEquals(28, stored("DAY_ITEM", ConfigHelper.DATA_INT));
    }

    @Test
    public void heightWheelsSaveTheHeightAndItsUnit() {
        store("HEIGHT_ITEM", 170);
        store("heightunit", "1");
        PopupWindow popup = open(R.id.layout_height);
        popup.getContentView().findViewById(R.id.HeightWheelSave).performClick();
        assertEquals(170, stored("HEIGHT_ITEM", ConfigHelper.DATA_INT));

        popup = open(R.id.layout_height);
        // Height 170 in unit "1" shows index 120, so that wheel starts at 50; two rows up and save
        // give 172 and close the popup.
        assertEquals(120, wheel(popup, 1).getCurrentItem());
        drag(wheel(popup, 1), 2);
        popup.getContentView().findViewById(R.id.HeightWheelSave).performClick();
        assertFalse(popup.isShowing());
        assertEquals(172, stored("HEIGHT_ITEM", ConfigHelper.DATA_INT));
        assertEquals("1", stored("heightunit", ConfigHelper.DATA_STRING));

        popup = open(R.id.layout_height);
        // Moving the unit wheel down one row switches the first wheel to feet, starting at 1';
        // cancel after further moves closes the popup and keeps 172.
        drag(wheel(popup, 3), -1);
        assertEquals("1'", ((TextView) wheel(popup, 1).getChildAt(0)).getText().toString());
        drag(wheel(popup, 1), 4);
        drag(wheel(popup, 2), 7);
        popup.getContentView().findViewById(R.id.HeightWheelCancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(172, stored("HEIGHT_ITEM", ConfigHelper.DATA_INT));

        popup = open(R.id.layout_height);
        // Saving 5 feet 7 inches (four rows up from 1' and seven on the inch wheel) stores unit
        // "0" and the height in centimetres: (5*12+7)*2.54 = 170.18, rounded to 170.
        drag(wheel(popup, 3), -1);
        drag(wheel(popup, 1), 4);
        drag(wheel(popup, 2), 7);
        popup.getContentView().findViewById(R.id.HeightWheelSave).performClick();
        assertEquals("0", stored("heightunit", ConfigHelper.DATA_STRING));
        assertEquals(Math.round((5 * 12 + 7) * 2.54f), stored("HEIGHT_ITEM", ConfigHelper.DATA_INT));
    }
}
