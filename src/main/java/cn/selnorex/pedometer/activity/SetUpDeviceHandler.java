/*
 * Handles results sent to the device setup activity, but only while its Needresponse flag is set.
 * Each handled message kind first closes the Bluetooth LE service if one exists. 4820 then clears
 * the binding flag and the stored bind ID and shows a success dialog, 4821 shows a failure dialog,
 * and 4822 does nothing further. Other kinds are ignored.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

class SetUpDeviceHandler extends Handler {
    final SetUpDeviceActivity activity;

    SetUpDeviceHandler(SetUpDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activity.Needresponse) {
            switch (msg.what) {
                case 4820:
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    PublicData.BindingPedometer = false;
                    this.activity.testBinding();
                    // An empty string replaces the bind ID that the device-searching handler
                    // stores on a successful bind.
                    ConfigHelper.setSharePref(this.activity, "setting", "CURRENT_BIND_ID_ITEM", "");
                    this.activity.builder = new AlertDialog.Builder(this.activity);
                    this.activity.builder.setTitle(R.string.tips);
                    this.activity.builder.setMessage(R.string.success);
                    // The dialog's only button just closes it.
                    this.activity.builder.setPositiveButton(this.activity.getString(android.R.string.ok), null);
                    // The dialog is shown only while the activity is not finishing, because
                    // showing it on a finishing window can fail.
                    if (!this.activity.isFinishing()) {
                        this.activity.builder.show();
                    }
                    break;
                case 4821:
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    this.activity.builder = new AlertDialog.Builder(this.activity);
                    this.activity.builder.setTitle(R.string.tips);
                    this.activity.builder.setMessage(R.string.setting_failed);
                    this.activity.builder.setPositiveButton(this.activity.getString(android.R.string.ok), null);
                    if (!this.activity.isFinishing()) {
                        this.activity.builder.show();
                    }
                    break;
                case 4822:
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    break;
            }
        }
    }
}
