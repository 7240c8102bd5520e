/*
 * Drives the device screens end to end in Robolectric. The settings tab opens the set-up screen,
 * whose bind button opens the searching screen, and a scan result is injected at a fixed address.
 * The outcome of the bind then depends on the Band stored for that address in
 * BluetoothLeService.BANDS. Shared state is BANDS, which decides how the band at an address
 * answers, and the "setting" preferences, which hold the bound address and serial and the push
 * flags. Timeouts are checked by advancing the main looper with App.idleFor: before a result a
 * timeout fails the operation, and after one it must change nothing.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.DeviceSearchingActivity;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.SetUpDeviceActivity;
import cn.selnorex.pedometer.activity.UpdateFirmware;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.BluetoothLeService.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Binding, unbinding and the push settings, against stand-in bands. The server offers firmware 1.5.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Address that every test binds or configures; found reports the scan hit at it, and the
     * helpers store it as MAC_KEY.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void noBands() {
        // BANDS is static and so outlives a single test; clearing it first keeps a band put by an
        // earlier test from answering at the address.
        BluetoothLeService.BANDS.clear();
    }

    /**
     * Set by settings and read by the tests afterwards, so settings must run before any use.
     */
    private MainActivity main;

    /** the settings tab of a started app */
    private void settings() {
        // Starts the app and shows the fourth tab, which StartTest maps to AdvancedActivity;
        // idling the main looper lets the fragment switch finish before views are looked up.
        main = App.start();
        ((RadioButton) main.findViewById(R.id.tab_rb_d)).performClick();
        App.idle();
    }

    /**
     * Walks the user's path: settings tab, then the set-up-device row that opens the set-up
     * screen, then its bind button that opens the searching screen. The cast is unchecked because
     * App.open hands back a controller of some Activity type, and the caller relies on the bind
     * button starting DeviceSearchingActivity.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<DeviceSearchingActivity> searchFromSettings() {
        settings();
        main.findViewById(R.id.layout_set_up_device).performClick();
        Activity setUp = App.open(main).get();
        setUp.findViewById(R.id.bt_bind).performClick();
        return (ActivityController<DeviceSearchingActivity>) App.open(setUp);
    }

    /** the scan finds a band at the address */
    private static void found(String address) {
        // Each registered LE scan callback gets the remote device at the address, with RSSI -40
        // and an empty scan record. With no scan running the list is empty and nothing happens;
        // idling then runs the work the callbacks posted.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(address), -40, new byte[0]);
        }
        App.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String setting(String key) {
        // The tests compare against "" where no serial has been stored or it was cleared.
        return (String) ConfigHelper.getSharePref(App.app(), "setting", key, ConfigHelper.DATA_STRING);
    }

    private static String lastMessage() {
        // Reads the latest alert dialog's message, which throws if no alert dialog was shown in
        // the test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void bindsTheBandTheScanFinds() {
        // Firmware 1.6 is above the server's 1.5, so no update screen comes between the scan and
        // the bind.
        BluetoothLeService.BANDS.put(ADDRESS, new Band("SN001", "1.6", false, 1));
        DeviceSearchingActivity searching = searchFromSettings().get();
        found(ADDRESS);
        assertEquals(searching.getString(R.string.SuccessfulSetUp), text(searching, R.id.tv_result));
        assertEquals(ADDRESS, setting("MAC_KEY"));
        assertEquals("SN001", setting("CURRENT_BIND_ID_ITEM"));
        // The bind stores the scanned address and the band's serial and sets the global binding
        // flag, and the progress dialog shown during it must be gone.
        assertTrue(PublicData.BindingPedometer);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the scan's timeout comes after the result and changes nothing
        App.idleFor(20000);
        // Twenty seconds is well past the scan timeout, which lies between 14 s and 16 s per
        // scanThatFindsNothingTimesOut.
        assertEquals(searching.getString(R.string.SuccessfulSetUp), text(searching, R.id.tv_result));
    }

    @Test
    public void bandBoundToAnotherAccountOffersSupportMail() {
        // A true third constructor argument leads to the dialog for a band held by another
        // account; its message ends with the band's serial after "D/N: ".
        BluetoothLeService.BANDS.put(ADDRESS, new Band("SN002", "1.5", true, 1));
        DeviceSearchingActivity searching = searchFromSettings().get();
        found(ADDRESS);
        assertTrue(lastMessage().contains("support@vendor.example"));
        assertTrue(lastMessage().endsWith("D/N: SN002"));
        assertEquals(searching.getString(R.string.SetUpFailed), text(searching, R.id.tv_result));
        // The failed bind stores no serial.
        assertEquals("", setting("CURRENT_BIND_ID_ITEM"));

        // The negative button starts a chooser, and the mail intent inside it, under EXTRA_INTENT,
        // is addressed to the support address quoted in the message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        Intent chooser = shadowOf(searching).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void secondBandOfTheSameTypeIsRefused() {
        BluetoothLeService.BANDS.put("00:11:22:33:44:00", new Band("SN100", "1.5", false, 1));
        BluetoothLeService.BANDS.put(ADDRESS, new Band("SN101", "1.5", false, 1));
        // The serial already stored as bound, SN100, and the scanned band both carry 1 as the last
        // constructor argument, so the bind is refused with NotAllowSameTypeBind and SN100 is
        // kept.
        ConfigHelper.setSharePref(App.app(), "setting", "CURRENT_BIND_ID_ITEM", "SN100");
        DeviceSearchingActivity searching = searchFromSettings().get();
        found(ADDRESS);
        assertEquals(searching.getString(R.string.NotAllowSameTypeBind), lastMessage());
        assertEquals(searching.getString(R.string.SetUpFailed), text(searching, R.id.tv_result));
        assertEquals("SN100", setting("CURRENT_BIND_ID_ITEM"));
    }

    @Test
    public void scanThatFindsNothingTimesOut() {
        DeviceSearchingActivity searching = searchFromSettings().get();
        // Still searching at 14 s and failed at 16 s pins the scan timeout between the two; the
        // scan callbacks are removed once it fires.
        App.idleFor(14000);
        assertEquals(searching.getString(R.string.device_searching), text(searching, R.id.tv_result));
        App.idleFor(2000);
        assertEquals(searching.getString(R.string.SetUpFailed), text(searching, R.id.tv_result));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void noBandAtTheAddressFailsWithoutDialog() {
        DeviceSearchingActivity searching = searchFromSettings().get();
        // A hit at an address with no band in BANDS closes the progress dialog without an alert.
        // Since ProgressDialog extends AlertDialog, the latest alert dialog being the progress
        // dialog shows that no other alert appeared.
        found(ADDRESS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("", setting("CURRENT_BIND_ID_ITEM"));
        // Even after 20 s the text stays on searching, so the timeout no longer fires once a hit
        // has been handled.
        App.idleFor(20000);
        assertEquals(searching.getString(R.string.device_searching), text(searching, R.id.tv_result));
    }

    @Test
    public void olderFirmwareOpensTheUpdateOnceThenTheBindContinues() {
        // Firmware 1.4 is below the server's 1.5, so the scan hit opens UpdateFirmware and stores
        // nothing yet.
        BluetoothLeService.BANDS.put(ADDRESS, new Band("SN003", "1.4", false, 1));
        ActivityController<DeviceSearchingActivity> searching = searchFromSettings();
        found(ADDRESS);
        ActivityController<? extends Activity> update = App.open(searching.get());
        assertTrue(update.get() instanceof UpdateFirmware);
        assertEquals("", setting("CURRENT_BIND_ID_ITEM"));

        // Next finishes the update screen, and cycling the searching activity through stop and
        // restart back to resume lets the bind continue and store SN003. The null next intent
        // shows the update screen is not opened a second time.
        update.get().findViewById(R.id.btn_next).performClick();
        assertTrue(update.get().isFinishing());
        searching.pause().stop().restart().start().resume();
        App.idle();
        assertEquals("SN003", setting("CURRENT_BIND_ID_ITEM"));
        assertNull(shadowOf(searching.get()).getNextStartedActivity());
    }

    @Test
    public void firmwareComparesMajorThenMinor() {
        // The searching screen is built directly here rather than through App.start, so the
        // Bluetooth service is connected first.
        App.connectBluetoothService();
        // Each pair is a firmware and its expected outcome against the server's 1.5. 1.4 has the
        // same major and minor 4 below 5, so it updates. 1.9 has minor 9 above 5 and 2.0 a higher
        // major, so both bind. 0.9 has a lower major, so it updates even with minor 9.
        String[][] cases = {{"2.0", "bound"}, {"1.5", "bound"}, {"1.9", "bound"}, {"0.9", "update"}, {"1.4", "update"}};
        for (String[] c : cases) {
            BluetoothLeService.BANDS.put(ADDRESS, new Band("SN-" + c[0], c[0], false, 1));
            // Clearing the stored serial each round keeps the previous round's bind from
            // triggering the same-type refusal.
            ConfigHelper.setSharePref(App.app(), "setting", "CURRENT_BIND_ID_ITEM", "");
            DeviceSearchingActivity searching = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
            found(ADDRESS);
            Intent next = shadowOf(searching).getNextStartedActivity();
            // The version is the assertion message, so a failure names its case; an update is
            // recognised by the class name of the next started activity.
            assertEquals(c[0], c[1].equals("update"), next != null && next.getComponent().getClassName().equals(UpdateFirmware.class.getName()));
            assertEquals(c[0], c[1].equals("bound") ? "SN-" + c[0] : "", setting("CURRENT_BIND_ID_ITEM"));
        }
    }

    private SetUpDeviceActivity setUpBound(Band band) {
        // Builds a bound state, stored address plus serial SN200, opens the set-up screen showing
        // that serial and presses remove; the band put at the address decides how the unbind
        // answers.
        BluetoothLeService.BANDS.put(ADDRESS, band);
        ConfigHelper.setSharePref(App.app(), "setting", "MAC_KEY", ADDRESS);
        ConfigHelper.setSharePref(App.app(), "setting", "CURRENT_BIND_ID_ITEM", "SN200");
        settings();
        main.findViewById(R.id.layout_set_up_device).performClick();
        SetUpDeviceActivity setUp = (SetUpDeviceActivity) App.open(main).get();
        assertEquals("SN200", text(setUp, R.id.tv_Deivice_SN));
        setUp.findViewById(R.id.bt_remove).performClick();
        App.idle();
        return setUp;
    }

    @Test
    public void unbindClearsTheBinding() {
        // With the band's serial equal to the stored SN200 the unbind succeeds: serial cleared,
        // binding flag off, serial text empty and the bind button shown again.
        SetUpDeviceActivity setUp = setUpBound(new Band("SN200", "1.5", false, 1));
        assertEquals(setUp.getString(R.string.success), lastMessage());
        assertEquals("", setting("CURRENT_BIND_ID_ITEM"));
        assertFalse(PublicData.BindingPedometer);
        assertEquals("", text(setUp, R.id.tv_Deivice_SN));
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.bt_bind).getVisibility());
    }

    @Test
    public void failedUnbindKeepsTheBinding() {
        // With a band whose serial SN999 differs from the stored SN200, the unbind fails and the
        // binding stays as it was.
        SetUpDeviceActivity setUp = setUpBound(new Band("SN999", "1.5", false, 1));
        assertEquals(setUp.getString(R.string.setting_failed), lastMessage());
        assertEquals("SN200", setting("CURRENT_BIND_ID_ITEM"));
        assertTrue(PublicData.BindingPedometer);
    }

    /** the settings tab, bound to a band at ADDRESS when one is given */
    private ToggleButton callToggle(Band band) {
        // A null band leaves the stored address with no band behind it, which the tests use for
        // the failure path.
        if (band != null) {
            BluetoothLeService.BANDS.put(ADDRESS, band);
        }
        ConfigHelper.setSharePref(App.app(), "setting", "MAC_KEY", ADDRESS);
        settings();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.togCall);
        // Call push starts off in a fresh app, so one click asks for it to be turned on.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        App.idle();
        return toggle;
    }

    @Test
    public void callPushIsTurnedOnInTheBand() {
        Band band = new Band("SN300", "1.5", false, 1);
        ToggleButton toggle = callToggle(band);
        // The click reaches the band and sets its callPush flag; the toggle, the is_call_push
        // preference and the success message all follow the answer.
        assertTrue(band.callPush);
        assertTrue(toggle.isChecked());
        assertEquals(true, ConfigHelper.getSharePref(App.app(), "setting", "is_call_push", ConfigHelper.DATA_BOOLEAN));
        assertEquals(main.getString(R.string.success), lastMessage());
        // the request's timeout after the answer is ignored
        App.idleFor(25000);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void pushToggleIsRevertedWhenTheBandFailsOrIsSilent() {
        // With no band at the address the toggle is turned back off, the preference stays false
        // and the failure message shows.
        ToggleButton toggle = callToggle(null);
        assertFalse(toggle.isChecked());
        assertEquals(main.getString(R.string.setting_failed), lastMessage());
        assertEquals(false, ConfigHelper.getSharePref(App.app(), "setting", "is_call_push", ConfigHelper.DATA_BOOLEAN));

        Band silent = new Band("SN301", "1.5", false, 1);
        // With a band that does not answer, the SMS toggle is still checked at 19 s and turned
        // back off by 21 s, so the request's timeout lies between them; the band's smsPush is
        // never set.
        silent.answers = false;
        BluetoothLeService.BANDS.put(ADDRESS, silent);
        ToggleButton sms = (ToggleButton) main.findViewById(R.id.togSMS);
        sms.performClick();
        App.idleFor(19000);
        assertTrue(sms.isChecked());
        App.idleFor(2000);
        assertFalse(sms.isChecked());
        assertFalse(silent.smsPush);
    }

    @Test
    public void timeFormatIsSetInTheBand() {
        Band band = new Band("SN400", "1.5", false, 1);
        BluetoothLeService.BANDS.put(ADDRESS, band);
        ConfigHelper.setSharePref(App.app(), "setting", "MAC_KEY", ADDRESS);
        settings();
        main.findViewById(R.id.layout_timeformat_24).performClick();
        App.idle();
        // The 24-hour row sets the band's flag and shows success.
        assertTrue(band.timeFormat24);
        assertEquals(main.getString(R.string.success), lastMessage());

        // With a silent band the 12-hour request has timed out after 21 s, the band's flag stays
        // on 24-hour and the failure message shows.
        band.answers = false;
        main.findViewById(R.id.layout_timeformat_12).performClick();
        App.idleFor(21000);
        assertTrue(band.timeFormat24);
        assertEquals(main.getString(R.string.setting_failed), lastMessage());

        // With no band at all the failure shows without waiting for the timeout.
        BluetoothLeService.BANDS.clear();
        main.findViewById(R.id.layout_timeformat_12).performClick();
        App.idle();
        assertEquals(main.getString(R.string.setting_failed), lastMessage());
    }
}
