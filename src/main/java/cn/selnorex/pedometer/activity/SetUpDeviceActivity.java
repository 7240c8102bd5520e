/*
 * Shows whether a band is bound and offers either binding or unbinding. Binding opens
 * DeviceSearchingActivity; unbinding connects the bound BluetoothLeService to the stored band
 * address, with the unbind order already registered when the service connected, and
 * SetUpDeviceHandler takes the answers. The serial number and buttons are refreshed from
 * PublicData.BindingPedometer on every resume.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;

/**
 * The bound band: binds one through DeviceSearchingActivity, or unbinds it. SetUpDeviceHandler
 * handles the unbind results.
 */
public class SetUpDeviceActivity extends Activity {
	boolean Needresponse;
	BluetoothLeService mBluetoothLeService;
	AlertDialog.Builder builder;
	private final SetUpDeviceHandler mHandler = new SetUpDeviceHandler(this);

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// The unbind order and handler are registered once on connection, so the remove button
			// only needs to connect.
			mBluetoothLeService.setRequest(mHandler, () -> BluetoothLeService.ORDER_UNBIND, false);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_device_view);
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		findViewById(R.id.bt_bind).setOnClickListener(
				v -> startActivity(new Intent(this, DeviceSearchingActivity.class)));
		findViewById(R.id.bt_remove).setOnClickListener(v -> {
			Needresponse = true;
			// A click before the service connects only sets Needresponse; nothing is sent.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.connect((String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so returning from a bind or unbind shows the new state.
		testBinding();
	}

	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	/** shows the bound band's serial number and the button that fits the binding state */
	void testBinding() {
		((TextView) findViewById(R.id.tv_Deivice_SN)).setText(
				PublicData.BindingPedometer ? ConfigHelper.GetBind_DN(this) : "");
		// Exactly one of the two buttons is visible.
		findViewById(R.id.bt_bind).setVisibility(PublicData.BindingPedometer ? View.GONE : View.VISIBLE);
		findViewById(R.id.bt_remove).setVisibility(PublicData.BindingPedometer ? View.VISIBLE : View.GONE);
	}
}
