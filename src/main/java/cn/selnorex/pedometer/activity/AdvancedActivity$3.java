package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;

/**
 * Handler for the outcome of the Bluetooth sync and push-setting requests. It acts only while the
 * activity is bound to the service. Every handled outcome closes the service connection, clears
 * IsSyning and isSynPushData, and dismisses the progress dialog.
 */
class AdvancedActivity$3 extends Handler {

    final AdvancedActivity activity;

    AdvancedActivity$3(AdvancedActivity advancedactivity) {
        super();
        activity = advancedactivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (activity.mIsBind) {
            switch (message.what) {
                // 4641 and 4642 report success or failure. They set isAlreadyReturn so that a
                // later 4643 for the same request is ignored.
                case 4641: 
                    activity.isSynPushData = false;
                    if (activity.mBluetoothLeService != null) {
                        activity.mBluetoothLeService.close();
                    }
                    activity.isAlreadyReturn = true;
                    activity.IsSyning = false;
                    activity.isSynTimeFormatSuccess = true;
                    activity.closeProgressDiag();
                    activity.builder = (new android.app.AlertDialog.Builder(activity.getActivity())).setTitle(R.string.tips).setMessage(R.string.success)
                            .setPositiveButton(activity.getString(android.R.string.ok), null);
                    // Showing a dialog on a finishing activity throws, so the dialog is skipped in
                    // that case.
                    if (!activity.getActivity().isFinishing()) {
                        activity.builder.show();
                    }
                    break;

                case 4642: 
                    activity.isSynPushData = false;
                    if (activity.mBluetoothLeService != null) {
                        activity.mBluetoothLeService.close();
                    }
                    activity.isAlreadyReturn = true;
                    activity.IsSyning = false;
                    activity.isSynTimeFormatSuccess = false;
                    activity.closeProgressDiag();
                    activity.builder = (new android.app.AlertDialog.Builder(activity.getActivity())).setTitle(R.string.tips).setMessage(R.string.setting_failed)
                            .setPositiveButton(activity.getString(android.R.string.ok), null);
                    if (!activity.getActivity().isFinishing()) {
                        activity.builder.show();
                    }
                    break;

                case 4643: 
                    // 4643 acts only if the message's arg1 matches the current Randomcode and no
                    // result has arrived yet. This drops a stale message from an earlier request.
                    // It does not set isAlreadyReturn.
                    if (message.arg1 == activity.Randomcode && !activity.isAlreadyReturn) {
                        activity.isSynPushData = false;
                        if (activity.mBluetoothLeService != null) {
                            activity.mBluetoothLeService.close();
                        }
                        activity.IsSyning = false;
                        activity.isSynTimeFormatSuccess = false;
                        activity.closeProgressDiag();
                        activity.builder = (new android.app.AlertDialog.Builder(activity.getActivity())).setTitle(R.string.tips).setMessage(R.string.setting_failed)
                                .setPositiveButton(activity.getString(android.R.string.ok), null);
                        if (!activity.getActivity().isFinishing()) {
                            activity.builder.show();
                        }
                    }
                    break;

                case 4644: 
                    activity.isSynPushData = false;
                    // gpush_type 1 means the call-push toggle, and anything else means the SMS
                    // toggle. On success, the toggle's current state is saved to the "setting"
                    // preferences.
                    if (activity.gpush_type == 1) {
                        activity.is_callpush = activity.tog_callpush.isChecked();
                        ConfigHelper.setSharePref(activity.getActivity(), "setting", "is_call_push", activity.is_callpush);
                    } else {
                        activity.is_smspush = activity.tog_smspush.isChecked();
                        ConfigHelper.setSharePref(activity.getActivity(), "setting", "is_sms_push", activity.is_smspush);
                    }
                    if (activity.mBluetoothLeService != null) {
                        activity.mBluetoothLeService.close();
                    }
                    activity.isAlreadyReturn = true;
                    activity.IsSyning = false;
                    activity.isSynTimeFormatSuccess = true;
                    activity.closeProgressDiag();
                    activity.builder = (new android.app.AlertDialog.Builder(activity.getActivity())).setTitle(R.string.tips).setMessage(R.string.success)
                            .setPositiveButton(activity.getString(android.R.string.ok), null);
                    if (!activity.getActivity().isFinishing()) {
                        activity.builder.show();
                    }
                    break;

                case 4645: 
                    activity.isSynPushData = false;
                    if (activity.gpush_type == 1) {
                        // On failure the toggle is flipped back, undoing the user's change, since
                        // the device did not accept it.
                        activity.tog_callpush.setChecked(!activity.tog_callpush.isChecked());
                    } else {
                        activity.tog_smspush.setChecked(!activity.tog_smspush.isChecked());
                    }
                    if (activity.mBluetoothLeService != null) {
                        activity.mBluetoothLeService.close();
                    }
                    activity.isAlreadyReturn = true;
                    activity.IsSyning = false;
                    activity.isSynTimeFormatSuccess = false;
                    activity.closeProgressDiag();
                    activity.builder = (new android.app.AlertDialog.Builder(activity.getActivity())).setTitle(R.string.tips).setMessage(R.string.setting_failed)
                            .setPositiveButton(activity.getString(android.R.string.ok), null);
                    if (!activity.getActivity().isFinishing()) {
                        activity.builder.show();
                    }
                    break;

                case 4646: 
                    // This has the same stale-message guard as 4643, and it reverts the toggle
                    // like 4645.
                    if (message.arg1 == activity.Randomcode && !activity.isAlreadyReturn) {
                        activity.isSynPushData = false;
                        if (activity.gpush_type == 1) {
                            activity.tog_callpush.setChecked(!activity.tog_callpush.isChecked());
                        } else {
                            activity.tog_smspush.setChecked(!activity.tog_smspush.isChecked());
                        }
                        if (activity.mBluetoothLeService != null) {
                            activity.mBluetoothLeService.close();
                        }
                        activity.IsSyning = false;
                        activity.isSynTimeFormatSuccess = false;
                        activity.closeProgressDiag();
                        activity.builder = (new android.app.AlertDialog.Builder(activity.getActivity())).setTitle(R.string.tips).setMessage(R.string.setting_failed)
                                .setPositiveButton(activity.getString(android.R.string.ok), null);
                        if (!activity.getActivity().isFinishing()) {
                            activity.builder.show();
                        }
                    }
                    break;
            }
        }
    }
}
