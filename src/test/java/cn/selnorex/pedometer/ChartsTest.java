/*
 * Robolectric tests of the sport and sleep charts. Most tests put history into DBService and the
 * preferences, start the app and open a chart screen by clicking its entry. They then drag the
 * chart's cursor and read the texts and rectangles recorded by ShadowCanvas in legacy graphics
 * mode. Other tests build a chart view directly with fixed sizes. These check bar scaling, the
 * cursor's limits, miles, and that a chart built from a layout draws the same as one built by its
 * screen, by calling every matching setter through reflection.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.selnorex.pedometer.UI.AllMonthSleepRecordView;
import cn.selnorex.pedometer.UI.AllMonthStepRecordView;
import cn.selnorex.pedometer.UI.AllSleepRecordView;
import cn.selnorex.pedometer.UI.CaloriesRecordDayView;
import cn.selnorex.pedometer.UI.CaloriesRecordMonthView;
import cn.selnorex.pedometer.UI.CaloriesRecordWeekView;
import cn.selnorex.pedometer.UI.DistanceRecordDayView;
import cn.selnorex.pedometer.UI.DistanceRecordMonthView;
import cn.selnorex.pedometer.UI.DistanceRecordWeekView;
import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.UI.StepRecordView;
import cn.selnorex.pedometer.UI.StepRecordWeekView;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.activity.TabSportsNewCaloriesDayActivity;
import cn.selnorex.pedometer.activity.TabSportsNewCaloriesMonthActivity;
import cn.selnorex.pedometer.activity.TabSportsNewCaloriesWeekActivity;
import cn.selnorex.pedometer.activity.TabSportsNewDistanceMonthActivity;
import cn.selnorex.pedometer.activity.TabSportsNewDistanceWeekActivity;
import cn.selnorex.pedometer.activity.TabSportsNewSleepDayActivity;
import cn.selnorex.pedometer.activity.TabSportsNewSleepMonthActivity;
import cn.selnorex.pedometer.activity.TabSportsNewSleepWeekActivity;
import cn.selnorex.pedometer.activity.TabSportsNewStepMonthActivity;
import cn.selnorex.pedometer.activity.TabSportsNewStepWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The charts, opened from the app's start over stored history. The screen is 320 px wide at
 * density 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChartsTest {
    /**
     * Today's epoch day in the default zone, the same numbering that SportDataCache dates and the
     * sync preferences use.
     */
    private static final long TODAY = LocalDate.now().toEpochDay();

    /** hours of the sport cache, all of it local */
    private static void sportHistory(SportDataCache... hours) {
        // Sets the synced begin day to 64 days ago, the value a finished download leaves there,
        // before the hours are saved to the cache.
        ConfigHelper.setSharePref(App.app(), "setting", "BEGIN_SYNSPORTDATE", (int) TODAY - 64);
        new DBService(App.app()).saveSportsCacheData(new ArrayList<SportDataCache>(Arrays.asList(hours)));
    }

    /** a night of band records (seconds), opening 60 minutes after local midnight of day */
    private static List<SleepData> night(LocalDate day) {
        // Epoch seconds of local midnight plus one hour.
        long start = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 3600;
        // Opening and light sleep at 01:00, deep at 02:00, light again at 04:00, end at 07:30: 6.5
        // hours in all.
        return new ArrayList<SleepData>(Arrays.asList(new SleepData(1, DataService.SLEEP_START, start),
                new SleepData(2, DataService.SLEEP_LIGHT, start), new SleepData(3, DataService.SLEEP_DEEP, start + 3600),
                new SleepData(4, DataService.SLEEP_LIGHT, start + 3 * 3600), new SleepData(5, DataService.SLEEP_END, start + 6 * 3600 + 1800)));
    }

    /** drags the chart's cursor dx pixels from the left and draws it; the texts drawn */
    static List<String> dragAndDraw(View chart, int dx) {
        // The first drag goes far past the left edge, so the cursor rests on the first bar; the
        // second drag then moves it dx pixels from there.
        for (int x : new int[]{-10000, dx}) {
            // Every gesture presses at x 0, y 10 and moves to x at the same height.
            chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
            chart.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        return draw(chart).texts;
    }

    static Drawn draw(View chart) {
        // A 320 x 480 bitmap; in legacy mode the shadow records the drawing calls, so texts and
        // rectangles can be read back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return new Drawn(shadowOf(canvas));
    }

    static class Drawn {
        final List<String> texts = new ArrayList<String>();
        final ShadowCanvas canvas;

        Drawn(ShadowCanvas canvas) {
            this.canvas = canvas;
            // Texts in the order they were drawn, so callers can test what they contain or look at
            // a given index.
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                texts.add(canvas.getDrawnTextEvent(i).text);
            }
        }

        /** height of the i-th rectangle drawn */
        float height(int i) {
            // Rectangles are indexed in drawing order; the day tests read the bar for hour i at
            // index i.
            return canvas.getDrawnRect(i).rect.height();
        }
    }

    private static View chart(Activity activity) {
        // The chart is the first child of the activity's content view on these screens.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Activity openFrom(Activity from, int id) {
        // Clicking the entry starts the chart screen, and App.open builds the activity that was
        // started last.
        from.findViewById(id).performClick();
        return App.open(from).get();
    }

    @Test
    public void dayChartsShowTodaysHours() {
        // Today adds up to 1200 + 300 = 1500 steps; yesterday's 999 must not be counted in it.
        sportHistory(new SportDataCache(TODAY, 8, 1200, 50, 900), new SportDataCache(TODAY, 18, 300, 20, 250),
                new SportDataCache(TODAY - 1, 8, 999, 99, 999));
        MainActivity main = App.start();
        assertEquals("1500 steps", ((TextView) main.findViewById(R.id.textview_today_steps)).getText().toString());

        // a bar is 11 px wide with 2 px between bars: hour 8 lies 104 px from the left
        View steps = ((ViewGroup) main.findViewById(R.id.fl_steps)).getChildAt(0);
        Drawn drawn = draw(steps);
        // Hour 8 (1200 steps) stands taller than hour 18 (300), and an hour with no data has a bar
        // of zero height.
        assertTrue(drawn.height(8) > drawn.height(18));
        assertEquals(0, drawn.height(7), 0);
        assertTrue(dragAndDraw(steps, 104).containsAll(Arrays.asList("8 h", "1200 steps")));

        View distance = ((ViewGroup) main.findViewById(R.id.fl_distances)).getChildAt(0);
        // 18 × 13 = 234 px falls on hour 18, whose 250 in the distance field is shown as 0.25 km.
        assertTrue(dragAndDraw(distance, 18 * 13).contains("0.25 km"));

        Activity calories = openFrom(main, R.id.ll_calories_left);
        assertTrue(dragAndDraw(chart(calories), 104).contains("50 kcal"));
    }

    @Test
    public void weekChartsShowTheLastSevenDays() {
        // Yesterday adds up to 6000 steps, 240 kcal and 3600 in distance (3.6 km); three days ago
        // has 8000 steps. Seven days ago lies outside the week and must not appear.
        sportHistory(new SportDataCache(TODAY - 1, 8, 5000, 200, 3000), new SportDataCache(TODAY - 1, 9, 1000, 40, 600),
                new SportDataCache(TODAY - 3, 10, 8000, 300, 5000), new SportDataCache(TODAY - 7, 10, 7777, 77, 777));
        MainActivity main = App.start();
        // seven bars from six days ago: yesterday is the sixth, two days before it the fourth
        // bars are 36 px wide with 4 px between them
        Activity steps = openFrom(main, R.id.ll_steps_sub);
        // 5 × 40 = 200 px is bar 5, yesterday.
        List<String> texts = dragAndDraw(chart(steps), 5 * 40);
        LocalDate first = LocalDate.now().minusDays(6);
        // The first bar's date label is month/day with a two-digit day, for example 3/05.
        assertTrue(texts.toString(), texts.contains(first.getMonthValue() + "/" + String.format("%02d", first.getDayOfMonth())));
        assertTrue(texts.toString(), texts.contains("6000 steps"));
        // 3 × 40 = 120 px is bar 3, three days ago.
        assertTrue(dragAndDraw(chart(steps), 3 * 40).contains("8000 steps"));
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.ll_distances_sub)), 5 * 40).contains("3.6 km"));
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.ll_calories_sub)), 5 * 40).contains("240 kcal"));
    }

    @Test
    public void monthChartsShowEachDayOfThisMonth() {
        // Today adds up to 6000 steps, 240 kcal and 3.6 km.
        sportHistory(new SportDataCache(TODAY, 8, 5000, 200, 3000), new SportDataCache(TODAY, 9, 1000, 40, 600));
        MainActivity main = App.start();
        // bars are 9 px wide with 1 px between them
        int x = 10 * (LocalDate.now().getDayOfMonth() - 1);
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.rl_steps_right)), x).contains("6000 steps"));
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.rl_distances_right)), x).contains("3.6 km"));
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.rl_calories_right)), x).contains("240 kcal"));
    }

    @Test
    public void sleepChartsShowTheNightTheWeekAndTheMonth() {
        // the cache holds local wall time counted as GMT: 23:00 yesterday to 06:30 today
        long start = (TODAY - 1) * 86400 + 23 * 3600;
        ConfigHelper.setSharePref(App.app(), "setting", "BEGIN_SYNSLEEPDATE", (int) TODAY - 64);
        // night() is built at epoch day 0, and each record is moved by start - 3600, keeping the
        // night's gaps of 1 hour, 3 hours and 6.5 hours.
        List<SleepData> cached = night(LocalDate.ofEpochDay(0));
        for (SleepData record : cached) {
            record.sleep_time_stamp += start - 3600;
        }
        DBService db = new DBService(App.app());
        // The shifted night goes to the sleep cache, and today's night in real epoch seconds goes
        // to the band store that the week and month charts read.
        db.saveSleepCacheDataList(cached);
        db.saveSleepDataList(night(LocalDate.now()));

        MainActivity main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
        App.idle();
        // 23:00 to 05:30 makes 6 h 30 min.
        assertEquals("6 h 30 min", ((TextView) main.findViewById(R.id.textview_sleep_time)).getText().toString());
        View nightChart = ((ViewGroup) main.findViewById(R.id.fl_sleeps)).getChildAt(0);
        // 6.5 hours over 318 px: 100 px is 01:02, in deep sleep; 250 px is after 04:00, in light sleep
        assertTrue(dragAndDraw(nightChart, 100).containsAll(Arrays.asList("23:00", "05:30", "01:02 deep sleep")));
        // 250 / 318 × 6.5 h ≈ 5.1 h after 23:00 gives about 04:06, in the light sleep from 02:00
        // on.
        assertTrue(dragAndDraw(nightChart, 250).toString().matches(".*04:0\\d light sleep.*"));

        // the band's records of today: 6.5 hours, of which the charts show the whole hours
        int weekday = LocalDate.now().getDayOfWeek().getValue() - 1;
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.layout_sleep_7day)), 40 * weekday).contains("6.0 h"));
        int day = LocalDate.now().getDayOfMonth() - 1;
        assertTrue(dragAndDraw(chart(openFrom(main, R.id.sleep_layout_months)), 10 * day).contains("6.0 h"));
    }

    @Test
    public void barsScaleTo1000Or4000StepsOrTheMaximum() {
        // Density 1, so the sizes given below are pixels.
        TabSportsNewActivity.scale = 1;
        // With 100 px of height, 500 steps scale to 1000 (50 px), 3000 to 4000 (75 px), and 6000
        // to its own maximum (100 px).
        int[][] days = {{500}, {3000}, {6000}};
        int[] heights = {50, 75, 100};
        for (int i = 0; i < days.length; i++) {
            StepRecordView view = new StepRecordView(App.app());
            view.setContentSize(240, 100);
            view.setSpace(0);
            // Pads the single value with zeros to 24 hours.
            view.setData(Arrays.copyOf(days[i], 24));
            assertEquals(heights[i], draw(view).height(0), 0);
        }
    }

    @Test
    public void cursorStaysOnTheFirstOrLastBar() {
        TabSportsNewActivity.scale = 1;
        StepRecordView view = new StepRecordView(App.app());
        view.setContentSize(240, 100);
        view.setSpace(0);
        int[] steps = new int[24];
        steps[0] = 10;
        steps[23] = 20;
        view.setData(steps);
        // 10000 px lies past the end, so the cursor stops on hour 23; 3 px stays within hour 0.
        assertTrue(dragAndDraw(view, 10000).contains("20 steps"));
        assertTrue(dragAndDraw(view, 3).contains("10 steps"));
    }

    @Test
    public void distanceIsShownInMilesWhenTheHeightUnitIsFeet() {
        TabSportsNewActivity.scale = 1;
        apps.utils.PublicData.appContext2 = App.app();
        // A height unit of "0" selects feet, and the chart then shows miles: 0.25 km × 0.621 ≈
        // 0.16 miles.
        ConfigHelper.setSharePref(App.app(), "setting", "heightunit", "0");
        cn.selnorex.pedometer.UI.DistanceRecordDayView view = new cn.selnorex.pedometer.UI.DistanceRecordDayView(App.app());
        view.setContentSize(240, 100);
        view.setSpace(0);
        float[] km = new float[24];
        km[0] = 0.25f;
        view.setData(km);
        assertTrue(dragAndDraw(view, 0).contains("0.16 miles"));
    }

    /** the charts with bars, and the data their screens give them: hours, or the days of a week or a month */
    private static final Class<?>[] BAR_CHARTS = {StepRecordView.class, CaloriesRecordDayView.class, DistanceRecordDayView.class,
            StepRecordWeekView.class, CaloriesRecordWeekView.class, DistanceRecordWeekView.class, AllSleepRecordView.class,
            AllMonthStepRecordView.class, CaloriesRecordMonthView.class, DistanceRecordMonthView.class, AllMonthSleepRecordView.class};

    private static void densityOne() {
        // Each screen keeps its own static scale, and the charts read the one for their screen, so
        // all of them are set to 1.
        TabSportsNewActivity.scale = TabSportsNewCaloriesDayActivity.scale = TabSportsNewStepWeekActivity.scale = 1;
        TabSportsNewCaloriesWeekActivity.scale = TabSportsNewDistanceWeekActivity.scale = TabSportsNewSleepWeekActivity.scale = 1;
        TabSportsNewStepMonthActivity.scale = TabSportsNewCaloriesMonthActivity.scale = TabSportsNewDistanceMonthActivity.scale = 1;
        TabSportsNewSleepMonthActivity.scale = TabSportsNewSleepDayActivity.scale = 1;
    }

    /** a chart 320 x 200 px, built by its screen's constructor or, as a layout builds it, the XML one */
    private static View chart(Class<?> type, boolean fromLayout) throws ReflectiveOperationException {
        // The two-argument constructor is the one a layout inflater calls; here it gets a null
        // attribute set.
        View chart = (View) (fromLayout ? type.getConstructor(Context.class, AttributeSet.class).newInstance(App.app(), null)
                : type.getConstructor(Context.class).newInstance(App.app()));
        type.getMethod("setContentSize", int.class, int.class).invoke(chart, 320, 200);
        type.getMethod("setSpace", int.class).invoke(chart, 1);
        return chart;
    }

    /** gives the chart values from 100 to 400 times factor, in an order set by factor, through the setter that drawing reads */
    private static void fill(View chart, int factor) throws ReflectiveOperationException {
        Class<?> type = chart.getClass();
        // Month charts get 30 values, day charts and StepRecordView get 24, and the rest get 7.
        int count = type.getSimpleName().contains("Month") ? 30 : type.getSimpleName().contains("Day") || type == StepRecordView.class ? 24 : 7;
        int[] hours = new int[count];
        float[] km = new float[count];
        List<AllRecordData> days = new ArrayList<AllRecordData>();
        List<AllSleepRecordData> nights = new ArrayList<AllSleepRecordData>();
        for (int i = 0; i < count; i++) {
            // With factor 1, indexes 0 to 3 give 200, 300, 400 and 100, then the pattern repeats;
            // with factor 10, index 0 gives 3000.
            hours[i] = ((i + factor) % 4 + 1) * 100 * factor;
            // Kilometres are the value over 1000, so 200 becomes 0.2.
            km[i] = hours[i] / 1000f;
            days.add(new AllRecordData(hours[i], "1/" + (i + 1)));
            days.get(i).dist = hours[i];
            // Sleep hours are the value over 100, so 200 becomes 2.
            nights.add(new AllSleepRecordData(hours[i] / 100, "1/" + (i + 1)));
        }
        // All three forms of the data are offered, and a chart takes each one that one of its
        // setData methods accepts. The list given is the sleep list for sleep charts and the day
        // list for the others.
        for (Object data : new Object[]{hours, km, type.getSimpleName().contains("Sleep") ? nights : days}) {
            for (Method setter : type.getMethods()) {
                // isInstance matches an int[] to an int[] parameter and either list to a List
                // parameter, so one chart may receive more than one form.
                if (setter.getName().startsWith("setData") && setter.getParameterTypes()[0].isInstance(data)) {
                    setter.invoke(chart, data);
                }
            }
        }
    }

    /** the bars drawn: place, size and colour */
    private static List<String> bars(View chart) {
        ShadowCanvas canvas = draw(chart).canvas;
        List<String> bars = new ArrayList<String>();
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            // Each rectangle's bounds and colour as text, so two charts can be compared in a
            // single assertion.
            bars.add(canvas.getDrawnRect(i).rect + " " + Integer.toHexString(canvas.getDrawnRect(i).paint.getColor()));
        }
        return bars;
    }

    @Test
    public void aChartFromALayoutGivenNewDataDrawsLikeANewChartOfItsScreen() throws ReflectiveOperationException {
        densityOne();
        for (Class<?> type : BAR_CHARTS) {
            View screens = chart(type, false);
            fill(screens, 1);
            View layouts = chart(type, true);
            // The layout-built chart gets factor 10 data first, then factor 1, so the test shows
            // that the new data replaces the old in full.
            fill(layouts, 10);
            fill(layouts, 1);
            assertEquals(type.getSimpleName(), bars(screens), bars(layouts));
            // The cursor texts must match as well as the bars.
            assertEquals(type.getSimpleName(), dragAndDraw(screens, 0), dragAndDraw(layouts, 0));
        }
        List<SleepData> records = night(LocalDate.ofEpochDay(0));
        for (SleepData record : records) {
            // night() gives seconds; the conversion to DataService gets milliseconds.
            record.sleep_time_stamp *= 1000;
        }
        SleepRecordView night = new SleepRecordView(App.app(), null);
        night.setContentSize(320, 200);
        night.setData(DataService.getOneDaySleepTimeListlocal(records));
        assertTrue(dragAndDraw(night, 100).toString().contains(" deep sleep"));

        // a month without days draws the cursor alone
        CaloriesRecordMonthView month = (CaloriesRecordMonthView) chart(CaloriesRecordMonthView.class, false);
        month.setData(new ArrayList<AllRecordData>());
        // With no days, the only rectangle drawn is the cursor.
        assertEquals(1, bars(month).size());
    }

    @Test
    public void weekDatesStandAtTheFootOfTheChart() throws ReflectiveOperationException {
        densityOne();
        for (Class<?> type : new Class<?>[]{CaloriesRecordWeekView.class, AllSleepRecordView.class}) {
            View week = chart(type, false);
            fill(week, 1);
            ShadowCanvas canvas = draw(week).canvas;
            // The first text drawn is the first day's label, set on the chart's bottom edge at y
            // 200.
            assertEquals("1/1", canvas.getDrawnTextEvent(0).text);
            assertEquals(200, canvas.getDrawnTextEvent(0).y, 0);
        }
    }
}
