/*
 * Robolectric tests of the sport and sleep history downloads, started by the app and run through
 * App. The cloud is a local HttpServer on App.CLOUD_PORT, which either serves record lines or
 * gives one fixed reply to every request. Each test waits for the service's OK or FAIL broadcast.
 * It then checks the cache, the saved sync range, the screen texts, the error dialog or whether
 * the service stopped itself. The server is stopped after each test, which frees the port for the
 * next one.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The history downloads, started as the app starts them, against the cloud stand-in. Times are the
 * band's local wall time counted as GMT milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private static final long TODAY = LocalDate.now().toEpochDay();
    private HttpServer cloud;

    /**
     * Stops the server so the next test can bind the same port again.
     */
    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop(0);
        }
    }

    private static long at(long day, int hour) {
        // Hours since the epoch in milliseconds: at(1, 2) = 26 × 3600000 = 93600000.
        return (day * 24 + hour) * 3600000L;
    }

    private static int setting(String key) {
        // The preferences return an Object for DATA_INT, which is cast to Integer here.
        return (Integer) ConfigHelper.getSharePref(App.app(), "setting", key, ConfigHelper.DATA_INT);
    }

    /** a cloud that answers every query with the body */
    private void answer(String reply) throws IOException {
        // Bound on localhost at the port the app requests, with one handler for every path.
        cloud = HttpServer.create(new InetSocketAddress("localhost", App.CLOUD_PORT), 0);
        cloud.createContext("/", exchange -> {
            byte[] body = reply.getBytes();
            // The body length is known in advance, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cloud.start();
    }

    @Test
    public void sportHistoryFillsTheCacheAndTheOpenTab() throws IOException {
        // Each line gives a time, steps, distance and calories, in the order the cache assertions
        // read them. The record from 70 days ago lies outside the 64-day window.
        cloud = App.cloud("sport," + at(TODAY, 0) + ",1200,900,50", "sport," + at(TODAY - 1, 9) + ",300,250,20",
                "sport," + at(TODAY - 70, 9) + ",5,5,5");
        MainActivity main = App.start();
        TextView steps = (TextView) main.findViewById(R.id.textview_today_steps);
        // Empty before the download.
        assertEquals("", steps.getText().toString());

        App.runStartedService(DownloadSportDataService.class);
        App.waitFor(() -> App.broadcast(DownloadSportDataService.DOWNLOAD_DATA_OK));
        App.idle();
        assertEquals("1200 steps", steps.getText().toString());
        List<SportDataCache> cached = new DBService(App.app()).getAllCacheData();
        // The record from 70 days ago is left out.
        assertEquals(2, cached.size());
        assertEquals(TODAY - 1, cached.get(1).sportDataDate);
        assertEquals(9, cached.get(1).sportDataHour);
        assertEquals(250, cached.get(1).sportDataDis, 0);
        // With nothing synced, the range runs from 64 days ago to today.
        assertEquals(TODAY - 64, setting("BEGIN_SYNSPORTDATE"));
        assertEquals(TODAY, setting("END_SYNSPORTDATE"));
    }

    @Test
    public void sleepHistoryGetsItsSessionOpeningAndFillsTheTab() throws IOException {
        // Session a (18:00 to 23:30 yesterday) has no record of type 16, while session b starts
        // with one.
        cloud = App.cloud("sleep,a,11," + 1 + "," + at(TODAY - 1, 18), "sleep,a,12,2," + at(TODAY - 1, 19),
                "sleep,a,13,1," + at(TODAY - 1, 21), "sleep,a,14,17," + (at(TODAY - 1, 23) + 1800000),
                "sleep,b,21,16," + at(TODAY - 3, 22), "sleep,b,22,1," + at(TODAY - 3, 23));
        MainActivity main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
        App.idle();
        App.runStartedService(DownloadSleepDataService.class);
        App.waitFor(() -> App.broadcast(DownloadSleepDataService.DOWNLOAD_DATA_OK));
        App.idle();

        assertEquals("5 h 30 min", ((TextView) main.findViewById(R.id.textview_sleep_time)).getText().toString());
        List<SleepData> cached = new DBService(App.app()).getAllSleepCacheDataList();
        // Six records from the cloud plus the opening added for session a.
        assertEquals(7, cached.size());
        int opened = 0;
        for (SleepData record : cached) {
            if (record.sleep_type == 16) {
                opened++;
                // Each opening sits at the first time of its own session.
                assertTrue(record.sleep_time_stamp == at(TODAY - 1, 18) || record.sleep_time_stamp == at(TODAY - 3, 22));
            }
        }
        assertEquals(2, opened);
        assertEquals(TODAY - 64, setting("BEGIN_SYNSLEEPDATE"));
    }

    @Test
    public void withoutTheCloudBothDownloadsFail() {
        MainActivity main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
        App.idle();
        DownloadSportDataService sport = App.runStartedService(DownloadSportDataService.class);
        DownloadSleepDataService sleep = App.runStartedService(DownloadSleepDataService.class);
        App.waitFor(() -> App.broadcast(DownloadSportDataService.DOWNLOAD_DATA_FAIL)
                && App.broadcast(DownloadSleepDataService.DOWNLOAD_DATA_FAIL));
        assertFalse(App.broadcast(DownloadSleepDataService.DOWNLOAD_DATA_OK));
        // No range is recorded when both downloads fail.
        assertEquals(-1, setting("BEGIN_SYNSPORTDATE"));
        assertEquals(-1, setting("BEGIN_SYNSLEEPDATE"));
        assertTrue(shadowOf(sport).isStoppedBySelf());
        assertTrue(shadowOf(sleep).isStoppedBySelf());
    }

    @Test
    public void withoutANetworkTheSleepDownloadFailsAtOnce() {
        MainActivity main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
        App.idle();
        // Marks the default network as inactive, so the sleep download fails before sending any
        // request.
        shadowOf((ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        DownloadSleepDataService sleep = App.runStartedService(DownloadSleepDataService.class);
        App.idle();
        assertTrue(App.broadcast(DownloadSleepDataService.DOWNLOAD_DATA_FAIL));
        assertTrue(shadowOf(sleep).isStoppedBySelf());
    }

    @Test
    public void refusedRepliesFailAndLeaveTheRangeUnsynced() throws IOException {
        // The reply has all three keys but a result other than "0", so it is refused without a
        // dialog.
        answer("{\"result\":\"1\",\"message\":\"m\",\"data\":[]}");
        MainActivity main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
        App.idle();
        App.runStartedService(DownloadSportDataService.class);
        App.runStartedService(DownloadSleepDataService.class);
        App.waitFor(() -> App.broadcast(DownloadSportDataService.DOWNLOAD_DATA_FAIL)
                && App.broadcast(DownloadSleepDataService.DOWNLOAD_DATA_FAIL));
        // Gives any OK broadcast, which is queued 100 ms late, time to run before the test asserts
        // that none was sent.
        App.idleFor(200);
        assertFalse(App.broadcast(DownloadSportDataService.DOWNLOAD_DATA_OK));
        assertFalse(App.broadcast(DownloadSleepDataService.DOWNLOAD_DATA_OK));
        assertEquals(-1, setting("BEGIN_SYNSPORTDATE"));
        assertEquals(-1, setting("BEGIN_SYNSLEEPDATE"));
    }

    @Test
    public void replyWithoutResultShowsInvalidNetWork() throws IOException {
        // A reply without result or message fails the key check, which raises the InvalidNetWork
        // dialog and leaves the cache empty.
        answer("{\"data\":[]}");
        MainActivity main = App.start();
        App.runStartedService(DownloadSportDataService.class);
        App.waitFor(() -> App.broadcast(DownloadSportDataService.DOWNLOAD_DATA_FAIL));
        assertEquals(main.getString(R.string.InvalidNetWork),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new DBService(App.app()).getAllCacheData().isEmpty());
    }
}
