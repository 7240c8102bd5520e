/*
 * Reacts to messages posted to the device-searching activity while that activity's mIsBind flag is
 * set. It reads and writes the activity's own fields directly, so both classes share one state.
 * Most cases close the Bluetooth LE service, set AlreadyReturn, dismiss the progress dialog and
 * report a display status. The bind-success case stores the device in the "setting" preferences
 * and clears today's cached data. One failure case offers a support email with device diagnostics,
 * and the continue-bind case compares firmware versions to either reconnect or open the firmware
 * update screen.
 */
package cn.selnorex.pedometer.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.util.Patterns;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Keeps a reference to the activity it serves and changes that activity's fields in place, so it
 * must be built with that activity.
 */
class DeviceSearchingHandler extends Handler {
    final DeviceSearchingActivity activity;

    DeviceSearchingHandler(DeviceSearchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while mIsBind is false are dropped with no effect, including the
        // scan-timeout message.
        if (this.activity.mIsBind) {
            switch (msg.what) {
                // Bind succeeded: the service is closed first, then the device address is saved
                // under MAC_KEY and Sn under CURRENT_BIND_ID_ITEM.
                case 2819:
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    // With AlreadyReturn set, a later 2823 message is ignored even when its arg1
                    // matches randomCode.
                    this.activity.AlreadyReturn = true;
                    Log.i("DeviceSearchingActivity", "bindok......................");
                    this.activity.closeProgressDiag();
                    ConfigHelper.setSharePref(this.activity, "setting", "MAC_KEY", this.activity.mDeviceAddress);
                    ConfigHelper.setSharePref(this.activity, "setting", "CURRENT_BIND_ID_ITEM", this.activity.Sn);
                    PublicData.BindingPedometer = true;
                    // Today's date in yyyy-MM-dd form is passed as both start and end, so only the
                    // current day's cached sports data is deleted.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    String curDay = dateFormat.format(calendar.getTime());
                    this.activity.dbService.delSportsCacheData(curDay, curDay);
                    Log.d("DeviceSearchingActivity", "bind  delete today data :" + curDay);
                    // Setting IsFindDevice stops a later 2823 timeout from switching the display
                    // to status 2.
                    this.activity.IsFindDevice = true;
                    this.activity.dbService.deleteRemindNotesTableData();
                    this.activity.DisMissH1 = true;
                    // Status 1 is used only for this successful bind; the other reporting cases
                    // pass 2.
                    this.activity.Set_DisplayStatus(1);
                    return;
                case 2820:
                    String Errorlog;
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    this.activity.AlreadyReturn = true;
                    // msg.obj must hold a String here, because any other type makes this cast
                    // throw.
                    Errorlog = (String) msg.obj;
                    Log.d("DeviceSearchingActivity", Errorlog);
                    this.activity.DisMissH1 = true;
                    this.activity.closeProgressDiag();
                    String email = "support@vendor.example";
                    // The contact address depends on the device language: a language code ending
                    // in "ja" selects the Japan support address.
                    String language = this.activity.getResources().getConfiguration().locale.getLanguage();
                    Log.e("", "language=======" + language);
                    if (language.endsWith("ja")) {
                        email = "support_japan@vendor.example";
                    }
                    // The already-bound string resource is a format string whose placeholder
                    // receives the chosen address, and the message then adds the device's Sn after
                    // "D/N: ".
                    String alreadyBind = String.format(this.activity.getString(R.string.ZefitAlreadyBind), email);
                    AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
                    alertDialog.setTitle(this.activity.getString(R.string.app_name));
                    alertDialog.setMessage(alreadyBind + "\nD/N: " + this.activity.Sn);
                    // Because the dialog can't be cancelled, the back key does not close it, and
                    // only its two buttons do.
                    alertDialog.setCancelable(false);
                    // The cancel button closes the dialog and does nothing else.
                    alertDialog.setButton(this.activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The second button builds a diagnostic email to the same language-dependent
                    // address and hands it to a chooser.
                    alertDialog.setButton2(this.activity.getString(R.string.Contactsupport), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String sEmail = "support@vendor.example";
                            String language = activity.getResources().getConfiguration().locale.getLanguage();
                            Log.e("DeviceSearchingActivity", "language=======" + language);
                            if (language.endsWith("ja")) {
                                sEmail = "support_japan@vendor.example";
                            }
                            Log.d("DeviceSearchingActivity", "sEmail=======" + sEmail);
                            String[] email = new String[]{sEmail};
                            // Sn is read again from preferences rather than taken from the
                            // activity field, so the email shows whatever CURRENT_BIND_ID_ITEM
                            // currently holds; this failure case does not write it.
                            String Sn = (String) ConfigHelper.getSharePref(activity, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
                            long freeSpaceSize = 0;
                            // Free space is measured only when external storage is mounted;
                            // otherwise it stays 0 and the email reports 0.0MB.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                File sdcardDir = Environment.getExternalStorageDirectory();
                                StatFs sf = new StatFs(sdcardDir.getPath());
                                // Casting to long before multiplying keeps block size times
                                // available blocks from overflowing int.
                                freeSpaceSize = (long) sf.getBlockSize() * sf.getAvailableBlocks();
                            }
                            boolean isSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                            boolean isPowered = BluetoothAdapter.getDefaultAdapter().isEnabled();
                            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                            Account[] accounts = AccountManager.get(activity).getAccounts();
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    System.out.println("name:" + account.name + "\n" + "type:" + account.type);
                                }
                            }
                            // The account shown in the email is the one saved under
                            // CURRENT_EMAIL_ITEM.
                            String accountEmail = (String) ConfigHelper.getSharePref(activity, "setting", "CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING);
                            String content = "\n\n";
                            content = content + "———————————————————————\n";
                            content = content + "D/N......" + Sn + "\n";
                            content = content + "System Name......Android OS\n";
                            content = content + "System Version......" + Build.VERSION.RELEASE + "\n";
                            // Bytes are integer-divided to KB, then divided to MB as a float and
                            // rounded to one decimal: 1,500,000,000 bytes gives 1,464,843 KB, then
                            // 1430.51, then 14305 after rounding, then 1430.5MB.
                            content = content + "Free Space......" + (Math.round(freeSpaceSize / 1024 / 1024.0f * 10.0f) / 10.0d) + "MB\n";
                            content = content + "Bluetooth Supported......" + (isSupported ? "YES" : "No") + "\n";
                            content = content + "Bluetooth Powered......" + (isPowered ? "YES" : "No") + "\n";
                            content = content + "Background sync......No\n";
                            content = content + "Account......" + accountEmail + "\n";
                            content = content + "Time Zone......" + TimeZone.getDefault().getID();
                            // The raw offset, which leaves out daylight saving, is turned into
                            // seconds. Hours come from integer division, so 19,800,000 ms prints
                            // "(GMT+5)offset 19800" and the half hour is dropped. A negative
                            // offset gets its sign from the number, because "+" is added only for
                            // zero or more.
                            int offset = TimeZone.getDefault().getRawOffset() / 1000;
                            content = content + "(GMT" + (offset >= 0 ? "+" : "") + ((offset / 60) / 60) + ")offset " + offset + "\n";
                            content = content + "\n———————————————————————\nError Logs";
                            // The same address goes in both To and CC, and createChooser lets the
                            // user pick the sending app.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("application/octet-stream");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                            emailIntent.putExtra(Intent.EXTRA_CC, email);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[ZeFit Android App] Help request");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
                            activity.startActivity(Intent.createChooser(emailIntent, ""));
                        }
                    });
                    // The dialog is shown only while the activity is not finishing, because
                    // showing it on a finishing window can fail. The display status is set either
                    // way.
                    if (!this.activity.isFinishing()) {
                        alertDialog.show();
                    }
                    this.activity.Set_DisplayStatus(2);
                    return;
                // Same-type bind refused: the teardown is the same as above, with a plain dialog
                // and display status 2.
                case 2821:
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    this.activity.AlreadyReturn = true;
                    this.activity.closeProgressDiag();
                    DialogUtil.commonDialog(this.activity, this.activity.getString(R.string.app_name), this.activity.getString(R.string.NotAllowSameTypeBind));
                    this.activity.Set_DisplayStatus(2);
                    return;
                case 2823:
                    // The timeout acts only when its arg1 equals the current randomCode and no
                    // bind result has come in yet, so a message carrying another code does
                    // nothing.
                    if (this.activity.randomCode == msg.arg1 && !this.activity.AlreadyReturn) {
                        this.activity.mScanning = false;
                        this.activity.mBluetoothAdapter.stopLeScan(this.activity.mLeScanCallback);
                        this.activity.closeProgressDiag();
                        // The failure status is shown only if no device was found during the scan.
                        if (!this.activity.IsFindDevice) {
                            this.activity.Set_DisplayStatus(2);
                        }
                    }
                    return;
                case 2839:
                    Log.i("DeviceSearchingActivity", "Continue Bind......................");
                    int serverFWVerMainStandard = 0;
                    int serverFWVerSubStandard = 0;
                    // The server version is split on a literal dot, so "1.12" gives main 1 and sub
                    // 12. With fewer than two parts both standards stay 0, and the check below
                    // then always passes.
                    String[] verlist = this.activity.serverFWVer.split("\\.");
                    if (verlist != null && verlist.length > 1) {
                        serverFWVerMainStandard = Integer.parseInt(verlist[0]);
                        serverFWVerSubStandard = Integer.parseInt(verlist[1]);
                    }
                    Log.d("DeviceSearchingActivity", "firmwarever:" + this.activity.firmWareMainVersion + "," + this.activity.firmWareSubVersion + " serverver:" + serverFWVerMainStandard + "," + serverFWVerSubStandard);
                    Logger.i("DeviceSearchingActivity", "is_showupdatefirm : " + this.activity.is_showupdatefirm);
                    // Binding continues when the device firmware is at least the server version or
                    // when the update prompt is off. With server 2.5, device 2.3 fails (same main,
                    // lower sub) and goes to the update screen. Device 3.0 passes, because a
                    // higher main version overrides the lower sub.
                    if ((this.activity.firmWareMainVersion >= serverFWVerMainStandard && (this.activity.firmWareSubVersion >= serverFWVerSubStandard || this.activity.firmWareMainVersion > serverFWVerMainStandard)) || !this.activity.is_showupdatefirm) {
                        Logger.i("DeviceSearchingActivity", "---CanContinuedBind = true, NotReConnect = false, connect...");
                        // These flags are set before connect so that the connection that follows
                        // is treated as a continued bind; NeedSynTime is a static flag cleared for
                        // that connection.
                        this.activity.CanContinueBind = true;
                        this.activity.orderType = 2;
                        this.activity.isNeedConnect = true;
                        this.activity.NotReConnect = false;
                        if (this.activity.mBluetoothLeService != null) {
                            BluetoothLeService.NeedSynTime = false;
                            this.activity.mBluetoothLeService.connect(this.activity.mDeviceAddress);
                        }
                        return;
                    }
                    // Clearing is_showupdatefirm lets the next 2839 message continue the bind
                    // instead of opening the update screen again.
                    this.activity.is_showupdatefirm = false;
                    Intent intent = new Intent(this.activity, UpdateFirmware.class);
                    this.activity.startActivity(intent);
                    Logger.i("DeviceSearchingActivity", "---startActivity : UpdateFirmware.class");
                    return;
                // Any other message closes the service, marks a result as returned and logs
                // msg.obj as a String, without changing the display status.
                default:
                    if (this.activity.mBluetoothLeService != null) {
                        this.activity.mBluetoothLeService.close();
                    }
                    this.activity.AlreadyReturn = true;
                    this.activity.closeProgressDiag();
                    Errorlog = (String) msg.obj;
                    Log.d("DeviceSearchingActivity", Errorlog);
                    return;
            }
        }
    }
}
