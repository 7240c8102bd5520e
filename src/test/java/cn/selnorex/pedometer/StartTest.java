/*
 * Checks the start of the app and its tab bar. The splash opens MainActivity and finishes, and the
 * four radio buttons switch fragments, the first of them by restarting MainActivity. Fragment
 * visibility is read through visible, and started activities through the activity shadow.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.RadioButton;

import cn.selnorex.pedometer.activity.AdvancedActivity;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.SplashActivity;
import cn.selnorex.pedometer.activity.TabRemindsActivity;
import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.activity.TabSportsNewSleepDayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainAndLeavesTheBackStack() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // After 2 s the splash has started MainActivity and finished itself, so back does not
        // return to it.
        App.idleFor(2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void tabsSwitchAndTheFirstTabAgainRestartsMain() {
        // A started app shows the sports fragment and has started no further activity.
        MainActivity main = App.start();
        assertTrue(visible(main, TabSportsNewActivity.class));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Buttons b, c and d each show their fragment in place, hide the sports fragment and start
        // nothing.
        Class<?>[] tabs = {TabSportsNewSleepDayActivity.class, TabRemindsActivity.class, AdvancedActivity.class};
        int[] buttons = {R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(buttons[i])).performClick();
            App.idle();
            assertTrue(visible(main, tabs[i]));
            assertFalse(visible(main, TabSportsNewActivity.class));
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        ((RadioButton) main.findViewById(R.id.tab_rb_a)).performClick();
        // Tab a after another tab starts a fresh MainActivity with an empty dateType, finishes the
        // current one and requests the slide_left_in enter animation.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", restart.getStringExtra("dateType"));
        assertTrue(main.isFinishing());
        assertEquals(R.anim.slide_left_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
    }

    private static boolean visible(MainActivity main, Class<?> type) {
        // The first fragment of the type decides the answer; with none added it is false.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.isVisible();
            }
        }
        return false;
    }
}
