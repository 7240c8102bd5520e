/*
 * Covers reminders in two ways. The reminders tab loads lines from a local HTTP server started by
 * App.cloud into a list backed by DBService. HttpResDataService.commonParse turns JSON replies
 * into preferences, global fields and a result code chosen by the request type passed as its last
 * argument. The parser tests build the reply envelope with reply and read the effects from the
 * "setting" preferences, PublicData and the alert dialogs.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Stopped after each test so the next one can start its own server.
     */
    private HttpServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop(0);
        }
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsTheCloudsRemindersAndEditsThem() throws IOException {
        // The tests expect the second line, id 8 at 21:30, to be listed first and shown as every
        // day.
        cloud = App.cloud("remind,7,1010000,08:05,00000010,1,Walk", "remind,8,1111111,21:30,00000011,0,Sleep");
        MainActivity main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_c)).performClick();
        App.idle();
        ListView list = (ListView) main.findViewById(R.id.listview_remind_notes);
        // Loading runs off the main thread, so the test polls until the adapter holds both lines.
        App.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.linelayout_no_remind_notes).getVisibility());

        View sleep = list.getAdapter().getView(0, null, list);
        assertEquals("21:30", text(sleep, R.id.textview_remind_time));
        assertEquals("Every day", text(sleep, R.id.textview_remind_week));
        View walk = list.getAdapter().getView(1, null, list);
        assertEquals("08:05", text(walk, R.id.textview_remind_time));
        assertEquals("Monday Wednesday", text(walk, R.id.textview_remind_week));
        // Delete buttons stay hidden until the edit button is pressed.
        assertEquals(View.GONE, walk.findViewById(R.id.imagebutton_del).getVisibility());

        // Clicking the switch on the walk line writes remind_set_ok 0 to the database at once; the
        // database list is in the same order as the adapter.
        walk.findViewById(R.id.togglebutton).performClick();
        DBService db = new DBService(App.app());
        assertEquals(0, db.getRemindNotesList().get(1).remind_set_ok);

        main.findViewById(R.id.btn_notes_edit).performClick();
        sleep = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.imagebutton_del).getVisibility());
        // Deleting the first item removes id 8 from both the database and the adapter, leaving id
        // 7.
        sleep.findViewById(R.id.imagebutton_del).performClick();
        List<RemindNotesData> left = db.getRemindNotesList();
        assertEquals(1, left.size());
        assertEquals(7, left.get(0).remind_id);
        assertEquals(1, list.getAdapter().getCount());
    }

    private Activity activity;

    /**
     * commonParse needs a context and a handler to post its UI work to; the activity is kept so a
     * test can read strings and dialogs after the parse.
     */
    private HttpResDataService parser() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpResDataService parser = new HttpResDataService(activity);
        parser.setHandler(new Handler(Looper.getMainLooper()));
        return parser;
    }

    private static Object setting(String key, int type) {
        return ConfigHelper.getSharePref(App.app(), "setting", key, type);
    }

    /**
     * The data part is inserted as it stands, so a string must arrive already quoted, and JSON
     * carried inside a string must have its quotes escaped.
     */
    private static String reply(String result, String data) {
        return "{\"result\":\"" + result + "\",\"message\":\"m\",\"data\":" + data + "}";
    }

    @Test
    public void loginStoresTheProfileAndFlipsTheUnits() {
        ConfigHelper.setSharePref(App.app(), "setting", "CURRENT_BIND_ID_ITEM", "OLD");
        ConfigHelper.setSharePref(App.app(), "setting", "MAC_KEY", "00:11:22:33:44:55");
        String login = "{\"id\":\"5\",\"userId\":\"u5\",\"password\":\"pw-5Kq8\",\"nickName\":\"n\",\"mail\":\"a@b.c\","
                + "\"userName\":\"Ann\",\"birthDate\":\"1985-07-21\",\"gender\":\"0\",\"isBind\":\"1\",\"watchId\":\"NEW\","
                + "\"height\":\"170.6\",\"weight\":\"60.2\",\"heightUnit\":\"0\",\"weightUnit\":\"1\"}";
        // Login is request type 2, and its profile comes as an escaped JSON string. The birth date
        // is split into year 1985, month 7 and day 21, and height 170.6 rounds to 171. The two
        // unit codes are stored swapped, 0 to 1 and 1 to 0, and gender 0 sets SEX_ITEM true. The
        // watch id replaces the bound serial, and the stored address is cleared.
        assertEquals(0, parser().commonParse(0, reply("0", "\"" + login.replace("\"", "\\\"") + "\""), "2"));
        assertEquals(1985, setting("YEAR_ITEM", ConfigHelper.DATA_INT));
        assertEquals(7, setting("MONTH_ITEM", ConfigHelper.DATA_INT));
        assertEquals(21, setting("DAY_ITEM", ConfigHelper.DATA_INT));
        assertEquals(171, setting("HEIGHT_ITEM", ConfigHelper.DATA_INT));
        assertEquals("1", setting("heightunit", ConfigHelper.DATA_STRING));
        assertEquals("0", setting("weightunit", ConfigHelper.DATA_STRING));
        assertEquals(true, setting("SEX_ITEM", ConfigHelper.DATA_BOOLEAN));
        assertEquals("NEW", setting("CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING));
        assertEquals("", setting("MAC_KEY", ConfigHelper.DATA_STRING));
        // No log line may carry the password from the reply.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pw-5Kq8"));
        }
    }

    @Test
    public void goalsTokenAndReminderIdReplies() {
        String goals = "[{\"property\":\"sleep_target\",\"value\":8},{\"property\":\"steps_target\",\"value\":9000},"
                + "{\"property\":\"distance_target\",\"value\":6},{\"property\":\"active_target\",\"value\":30},"
                + "{\"property\":\"calories_target\",\"value\":400}]";
        // Goals are type 6: steps and calories go to the preferences, and sleep goes to
        // PublicData.
        assertEquals(0, parser().commonParse(0, reply("0", goals), "6"));
        assertEquals(9000, setting("total_target_steps_key", ConfigHelper.DATA_INT));
        assertEquals(8, PublicData.cloud_goal_sleep);
        assertEquals(400, setting("total_target_calories_key", ConfigHelper.DATA_INT));

        ConfigHelper.delSharePref(App.app(), "setting");
        // With the preferences cleared and the calories entry dropped, steps are not stored either
        // and read back as -1.
        assertEquals(0, parser().commonParse(0, reply("0", goals.replace(",{\"property\":\"calories_target\",\"value\":400}", "")), "6"));
        assertEquals(-1, setting("total_target_steps_key", ConfigHelper.DATA_INT));

        // Type 8 stores the token; type 9 with id 42 yields 90042.
        assertEquals(0, parser().commonParse(0, reply("0", "\"tok\""), "8"));
        assertEquals("tok", setting("access_token_key", ConfigHelper.DATA_STRING));
        assertEquals(90042, parser().commonParse(0, reply("0", "\"{\\\"id\\\":\\\"42\\\"}\""), "9"));
    }

    @Test
    public void errorCodesAndFailedRequests() {
        // Type 4 with code 7782 returns the code and stores the mail from its data.
        assertEquals(7782, parser().commonParse(0, reply("7782", "\"{\\\"mail\\\":\\\"x@y.z\\\"}\""), "4"));
        assertEquals("x@y.z", setting("OTHER_BINDEMAIL_ITEM", ConfigHelper.DATA_STRING));
        assertEquals(7795, parser().commonParse(0, reply("7795", "[]"), "4"));
        assertEquals(7784, parser().commonParse(0, reply("7784", "[]"), "5"));
        assertEquals(7789, parser().commonParse(0, reply("7789", "[]"), "18"));
        // Whether a server code is returned depends on the request type: 7789 is returned for type
        // 18 but gives 1 for type 4. A nonzero HTTP status such as 404 comes back as it stands
        // with an empty body.
        assertEquals(1, parser().commonParse(0, reply("7789", "[]"), "4"));
        assertEquals(404, parser().commonParse(404, "", "10"));

        // A reply without a data field returns 2345 and, once the looper runs, shows the
        // InvalidNetWork alert.
        assertEquals(2345, parser().commonParse(0, "{\"result\":\"0\"}", "10"));
        App.idle();
        assertEquals(activity.getString(R.string.InvalidNetWork),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
