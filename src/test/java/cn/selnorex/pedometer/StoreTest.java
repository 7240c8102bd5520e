/*
 * Robolectric tests of DBService's hourly and daily sport cache, its sleep cache and its
 * reminders, of DataService's turning of sleep records into periods and totals, and of
 * ConfigHelper's typed settings. Each test gets a fresh DBService on App.app(). store() moves both
 * sync start days before every queried day. Where a query starts before a sync start day, the
 * store answers null, puts DATA_NOT_IN_LOCAL in the caller's one-element result array and starts a
 * download service, which the tests read back from the Robolectric shadow.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local store's day arithmetic, the sleep periods, the settings store and the reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String DAY = "2026-03-10";
    /**
     * D * 86400 is the first second of DAY in epoch seconds, the time base of the sleep tests.
     */
    private static final long D = LocalDate.parse(DAY).toEpochDay();
    private DBService db;

    @Before
    public void store() {
        db = new DBService(App.app());
        // Sixty-four days back keeps every day queried below inside the synced range, so lookups
        // answer from the local store; the download test overrides these values.
        PublicData.synSport_date_begin = D - 64;
        PublicData.synSleep_date_begin = D - 64;
    }

    private void save(SportDataCache... hours) {
        db.saveSportsCacheData(new ArrayList<SportDataCache>(Arrays.asList(hours)));
    }

    private static int steps(List<SportDataCache> rows) {
        // Total steps over the rows, so checks do not depend on how the rows are split or ordered.
        int sum = 0;
        for (SportDataCache row : rows) {
            sum += row.sportDataSteps;
        }
        return sum;
    }

    @Test
    public void sportCacheByHourAndByDay() {
        // Rows are date, hour, steps, then a fifth value that the day query reports as distance;
        // the hour rows of the day before and the day after sit on either side of DAY and must
        // stay out of it.
        save(new SportDataCache(D - 1, 23, 1, 1, 1), new SportDataCache(D, 0, 10, 1, 100),
                new SportDataCache(D, 23, 20, 2, 200), new SportDataCache(D + 1, 0, 1000, 1, 1));
        // Saving to an hour that already has a row adds to it: hour 23 becomes 20 + 5 = 25 steps
        // and 200 + 50 = 250, so DAY keeps two rows totalling 10 + 25 = 35 steps.
        save(new SportDataCache(D, 23, 5, 1, 50));
        int[] result = new int[1];
        List<SportDataCache> hours = db.getCacheDataByHours(DAY, DAY, result);
        assertEquals(DBService.DATA_IN_LOCAL, result[0]);
        assertEquals(2, hours.size());
        assertEquals(35, steps(hours));

        // The day query sums each day's hours into one row, oldest day first; DAY's row has 35
        // steps and 100 + 250 = 350.
        List<SportDataCache> days = db.getCacheDataByDay("2026-03-09", DAY, result);
        assertEquals(2, days.size());
        assertEquals(D - 1, days.get(0).sportDataDate);
        assertEquals(35, days.get(1).sportDataSteps);
        assertEquals(350, days.get(1).sportDataDis, 0);
    }

    @Test
    public void aSportsRecordIsFoundByItsKey() {
        db.saveSportsData(new SportsData(1, D * 86400, 10, 1, 1));
        // getBookmark gives 1 for a key that has a record and 0 for one that has none.
        assertEquals(1, db.getBookmark(1));
        assertEquals(0, db.getBookmark(2));
    }

    @Test
    public void deleteAndUpdateTouchOnlyTheirDays() {
        save(new SportDataCache(D - 1, 8, 1, 1, 1), new SportDataCache(D, 8, 10, 1, 1), new SportDataCache(D + 1, 8, 100, 1, 1));
        // Deleting DAY..DAY leaves the neighbouring days: 1 + 100 = 101 steps.
        db.delSportsCacheData(DAY, DAY);
        assertEquals(101, steps(db.getAllCacheData()));
        // Unlike save, the update replaces the day's rows: 2026-03-11 goes from 100 to 7 steps,
        // leaving 1 + 7 = 8.
        db.upDateSportsCacheData(new ArrayList<SportDataCache>(Arrays.asList(new SportDataCache(D + 1, 8, 7, 1, 1))),
                "2026-03-11", "2026-03-11");
        assertEquals(8, steps(db.getAllCacheData()));
    }

    @Test
    public void daysBeforeTheSyncedRangeStartADownload() {
        int[] result = new int[1];
        // With the sport sync start day at D, a query that begins at D - 1 reaches before it, so
        // no data comes back and DownloadSportDataService is started.
        PublicData.synSport_date_begin = D;
        assertNull(db.getCacheDataByHours("2026-03-09", DAY, result));
        assertEquals(DBService.DATA_NOT_IN_LOCAL, result[0]);
        assertEquals(DownloadSportDataService.class.getName(), shadowOf(App.app()).getNextStartedService().getComponent().getClassName());
        // A query that starts exactly on the sync start day counts as local.
        db.getCacheDataByDay(DAY, DAY, result);
        assertEquals(DBService.DATA_IN_LOCAL, result[0]);

        // A sync start day of 0 makes even DAY not local.
        PublicData.synSport_date_begin = 0;
        db.getCacheDataByDay(DAY, DAY, result);
        assertEquals(DBService.DATA_NOT_IN_LOCAL, result[0]);

        PublicData.synSleep_date_begin = D + 1;
        assertNull(db.getSleepCacheDataList(DAY, DAY, result));
        // The first call takes the sport download that the earlier query, which was not local,
        // started. The second gives the sleep download, and nothing follows it.
        Intent sleep = shadowOf(App.app()).getNextStartedService();
        sleep = shadowOf(App.app()).getNextStartedService();
        assertEquals(DownloadSleepDataService.class.getName(), sleep.getComponent().getClassName());
        assertEquals(1, sleep.getIntExtra("GETTYPE", 0));
        assertNull(shadowOf(App.app()).getNextStartedService());
    }

    @Test
    public void sleepCacheWindowEndsAt235959() {
        long midnight = D * 86400;
        db.saveSleepCacheDataList(Arrays.asList(new SleepData(-1, 1, midnight - 1), new SleepData(-1, 1, midnight),
                new SleepData(-1, 2, midnight + 86399), new SleepData(-1, 3, midnight + 86400)));
        // The day's window runs from midnight to midnight + 86399 inclusive, and times saved in
        // seconds come back in milliseconds.
        List<SleepData> day = db.getSleepCacheDataList(DAY, DAY, new int[1]);
        assertEquals(2, day.size());
        assertEquals(midnight * 1000, day.get(0).sleep_time_stamp);
        assertEquals((midnight + 86399) * 1000, day.get(1).sleep_time_stamp);
    }

    @Test
    public void sleepRecordsBecomePeriodsAndTotals() {
        // Records are id, status and time. The light period opened at 100 runs past the start
        // marker at the same time to the deep record at 400, and the deep one ends at 600 at the
        // record of status 99.
        List<SleepData> records = Arrays.asList(new SleepData(1, 3, 50), new SleepData(2, DataService.SLEEP_LIGHT, 100),
                new SleepData(3, DataService.SLEEP_START, 100), new SleepData(4, DataService.SLEEP_DEEP, 400),
                new SleepData(5, 99, 600), new SleepData(6, DataService.SLEEP_LIGHT, 700), new SleepData(7, DataService.SLEEP_END, 1000),
                new SleepData(8, DataService.SLEEP_DEEP, 5000));
        Map<String, List<SleepTime>> map = DataService.getOneDaySleepTimeListlocal(records);
        // The start and end markers each give a zero-length awake entry. The status-99 record
        // opens no period, so 600 to 700 counts nowhere, and the last record, at 5000, has nothing
        // after it and makes none.
        assertEquals(Arrays.asList("50-100", "100-100", "1000-1000"), periods(map.get("AWAKE")));
        assertEquals(Arrays.asList("100-400", "700-1000"), periods(map.get("LIGHT")));
        assertEquals(Arrays.asList("400-600"), periods(map.get("DEEP")));
        // Totals sum end minus start: light (400 - 100) + (1000 - 700) = 600, deep 600 - 400 =
        // 200.
        assertEquals(600, DataService.totalLightSleep(map));
        assertEquals(200, DataService.totalDeepSleep(map));

        // The records split into two nights between + 3600 and + 7200. The first begins an hour
        // before midnight and is keyed 2026-03-09; the second is keyed DAY.
        Map<String, Map<String, List<SleepTime>>> nights = DataService.getOneDaySleepTimeListByDate(Arrays.asList(
                new SleepData(1, 16, D * 86400 - 3600), new SleepData(2, 2, D * 86400), new SleepData(3, 17, D * 86400 + 3600),
                new SleepData(4, 16, D * 86400 + 7200), new SleepData(5, 1, D * 86400 + 9000)));
        assertEquals(Arrays.asList("2026-03-09", DAY), new ArrayList<String>(nights.keySet()));
        // The first night's deep period, midnight to an hour later, totals 3600000 because these
        // results are in milliseconds.
        assertEquals(3600000, DataService.totalDeepSleep(nights.get("2026-03-09")));
        assertEquals(Arrays.asList((D * 86400 + 7200) * 1000 + "-" + (D * 86400 + 9000) * 1000), periods(nights.get(DAY).get("AWAKE")));
    }

    /**
     * Renders each period as start-end so whole lists compare in one assertion.
     */
    private static List<String> periods(List<SleepTime> times) {
        List<String> list = new ArrayList<String>();
        for (SleepTime time : times) {
            list.add(time.startTime + "-" + time.endTime);
        }
        return list;
    }

    @Test
    public void settingsKeepTheirTypeAndAnswerDefaults() {
        // When the key is unset or the context is null, each type answers its own default: empty
        // string, -1, false, 0 and 0.
        Object[] values = {"s", 3, true, 4L, 1.5f};
        int[] types = {ConfigHelper.DATA_STRING, ConfigHelper.DATA_INT, ConfigHelper.DATA_BOOLEAN, ConfigHelper.DATA_LONG, ConfigHelper.DATA_FLOAT};
        Object[] defaults = {"", -1, false, 0L, 0f};
        for (int i = 0; i < values.length; i++) {
            assertEquals(defaults[i], ConfigHelper.getSharePref(App.app(), "t", "k" + i, types[i]));
            assertTrue(ConfigHelper.setSharePref(App.app(), "t", "k" + i, values[i]));
            assertEquals(values[i], ConfigHelper.getSharePref(App.app(), "t", "k" + i, types[i]));
            assertEquals(defaults[i], ConfigHelper.getSharePref(null, "t", "k" + i, types[i]));
        }
        // A double, a null context and a null value are each refused with false.
        assertFalse(ConfigHelper.setSharePref(App.app(), "t", "d", 2.5d));
        assertFalse(ConfigHelper.setSharePref(null, "t", "d", 1));
        assertFalse(ConfigHelper.setSharePref(App.app(), "t", "d", null));
        // Reading a key with a type other than the stored one, or with an unknown type code, gives
        // null rather than the default.
        assertNull(ConfigHelper.getSharePref(App.app(), "t", "k0", ConfigHelper.DATA_INT));
        assertNull(ConfigHelper.getSharePref(App.app(), "t", "k0", 9));
        // setCommonSharePref refuses a short, so the int read of that key falls back to -1.
        assertFalse(ConfigHelper.setCommonSharePref(App.app(), "t", "d", (short) 1));
        assertEquals(-1, ConfigHelper.getCommonSharePref(App.app(), "t", "d", ConfigHelper.DATA_INT));
    }

    @Test
    public void remindersAreInsertedReplacedAndMatchedByTime() {
        // An id of -1 inserts a new reminder; text, hour and minute are the third to fifth
        // arguments.
        db.saveRemindNotesData(new RemindNotesData(-1, 1, "a", 8, 5, "1111111", 1));
        db.saveRemindNotesData(new RemindNotesData(-1, 2, "b", 9, 0, "0000001", 1));
        List<RemindNotesData> list = db.getRemindNotesList();
        assertEquals(2, list.size());
        int first = list.get(1).remind_id;
        // Saving under an existing id replaces that reminder, so the count stays 2 and its text
        // becomes c at 9:00.
        db.saveRemindNotesData(new RemindNotesData(first, 3, "c", 9, 0, "0000011", 0));
        list = db.getRemindNotesList();
        assertEquals(2, list.size());
        assertEquals("c", list.get(1).remind_text);
        // findSameTimesID gives the id of another reminder at that hour and minute, skipping the
        // id passed in, and -1 when none is left, as at 8:05 after the replacement.
        assertEquals(list.get(0).remind_id, db.findSameTimesID(9, 0, first));
        assertEquals(first, db.findSameTimesID(9, 0, list.get(0).remind_id));
        assertEquals(-1, db.findSameTimesID(8, 5, -1));
    }
}
