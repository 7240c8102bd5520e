/*
 * Stand-in for the band's Bluetooth link and the band itself, which cannot be had here. A plain
 * bound Service: each request is answered through the caller's Handler with the codes that the
 * app's handlers handle, computed from the stand-in band registered at the address (BANDS). No band
 * at the address is a failure.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import apps.utils.ConfigHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

public class BluetoothLeService extends Service {
    /** read the serial number and firmware, answered with 2839 carrying the Band */
    public static final int ORDER_READ_INFO = 1;
    /** bind to this account: 2819 bound, 2820 bound to another account, 2821 same type, 2822 failed */
    public static final int ORDER_BIND = 2;
    /** unbind: 4820 done, 4821 failed */
    public static final int ORDER_UNBIND = 3;
    /** set the time format (value: 24 hours): 4641 done, 4642 failed */
    public static final int ORDER_TIME_FORMAT = 4;
    /** turn call push on or off: 4644 done, 4645 failed */
    public static final int ORDER_CALL_PUSH = 5;
    /** turn SMS push on or off: 4644 done, 4645 failed */
    public static final int ORDER_SMS_PUSH = 6;

    /** the band's clock is set on the next connection */
    public static boolean NeedSynTime = true;

    /** the stand-in bands, by Bluetooth address */
    public static final Map<String, Band> BANDS = new HashMap<String, Band>();

    public static class Band {
        public String sn;
        /** "major.minor" */
        public String firmware;
        public boolean boundElsewhere;
        public int type;
        /** false: the band is out of reach and answers nothing */
        public boolean answers = true;
        public boolean timeFormat24;
        public boolean callPush;
        public boolean smsPush;

        public Band(String sn, String firmware, boolean boundElsewhere, int type) {
            this.sn = sn;
            this.firmware = firmware;
            this.boundElsewhere = boundElsewhere;
            this.type = type;
        }
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private Handler handler;
    private IntSupplier order;
    private boolean value;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** where the answers go, the caller's current order, and the value it sets */
    public void setRequest(Handler handler, IntSupplier order, boolean value) {
        this.handler = handler;
        this.order = order;
        this.value = value;
    }

    /** connects to the band at the address and carries out the caller's current order */
    public boolean connect(String address) {
        Band band = BANDS.get(address);
        if (band != null && !band.answers) {
            return true;
        }
        String boundSn = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
        switch (order.getAsInt()) {
            case ORDER_READ_INFO:
                answer(band == null ? 2822 : 2839, band == null ? "no band at " + address : band);
                break;
            case ORDER_BIND:
                if (band == null) {
                    answer(2822, "no band at " + address);
                } else if (band.boundElsewhere) {
                    answer(2820, "band " + band.sn + " is bound to another account");
                } else if (!"".equals(boundSn) && !band.sn.equals(boundSn) && sameType(boundSn, band.type)) {
                    answer(2821, "a band of type " + band.type + " is bound already");
                } else {
                    answer(2819, band.sn);
                }
                break;
            case ORDER_UNBIND:
                answer(band != null && band.sn.equals(boundSn) ? 4820 : 4821, address);
                break;
            case ORDER_TIME_FORMAT:
                if (band != null) {
                    band.timeFormat24 = value;
                }
                answer(band == null ? 4642 : 4641, address);
                break;
            case ORDER_CALL_PUSH:
            case ORDER_SMS_PUSH:
                if (band != null && order.getAsInt() == ORDER_CALL_PUSH) {
                    band.callPush = value;
                } else if (band != null) {
                    band.smsPush = value;
                }
                answer(band == null ? 4645 : 4644, address);
                break;
        }
        return true;
    }

    private boolean sameType(String sn, int type) {
        for (Band band : BANDS.values()) {
            if (band.sn.equals(sn)) {
                return band.type == type;
            }
        }
        return false;
    }

    private void answer(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /** drops the link to the band; the next connect opens it again */
    public void close() {
    }
}
