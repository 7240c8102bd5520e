package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;

import java.util.Random;

/**
 * Binds a band: scans for it, reads its serial number and firmware, compares the firmware with the
 * server's and binds it to the account. DeviceSearchingHandler handles the results.
 */
public class DeviceSearchingActivity extends Activity {
	/** scan time before the 2823 timeout, in milliseconds */
	static final int SCAN_PERIOD = 15000;

	boolean mIsBind;
	/**
	 * Set once a result has arrived, so onRestart does not send 2839 again.
	 */
	boolean AlreadyReturn;
	boolean IsFindDevice;
	boolean DisMissH1;
	boolean mScanning;
	boolean CanContinueBind;
	boolean isNeedConnect;
	boolean NotReConnect;
	/** the update screen is offered once; after it the bind continues */
	boolean is_showupdatefirm = true;
	/**
	 * Token of the scan; the 2823 timeout carries it in arg1.
	 */
	int randomCode;
	int orderType;
	int firmWareMainVersion;
	int firmWareSubVersion;
	String serverFWVer;
	String mDeviceAddress;
	String Sn = "";
	BluetoothAdapter mBluetoothAdapter;
	BluetoothLeService mBluetoothLeService;
	DBService dbService;
	private ProgressDialog progressDialog;

	/**
	 * The scan result is moved to the UI thread so that mScanning is only read and written there.
	 */
	final BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> runOnUiThread(() -> onBandFound(device));

	final DeviceSearchingHandler mHandler = new DeviceSearchingHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// A 2839 with a Band carries the read serial number and firmware, which are stored
			// before the base handler sees the message. The 2839 sent from onRestart has no Band
			// and only continues the bind.
			if (msg.what == 2839 && msg.obj instanceof BluetoothLeService.Band) {
				readBand((BluetoothLeService.Band) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// The supplier reads orderType each time it is called, so changing the field later
			// takes effect without registering again.
			mBluetoothLeService.setRequest(mHandler, () -> orderType, false);
			mIsBind = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_searching_view);
		dbService = new DBService(this);
		serverFWVer = CloudDataService.getServerSetting(this, "firmware");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.device_searching));
		randomCode = new Random().nextInt();
		mScanning = true;
		// The scan starts before the service is bound.
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(2823, randomCode, 0), SCAN_PERIOD);
	}

	/** back from UpdateFirmware: the bind continues */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Continues only after the update screen was offered and while no result has arrived.
		if (!is_showupdatefirm && !AlreadyReturn) {
			mHandler.sendEmptyMessage(2839);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before unbinding so that queued messages are ignored.
		mIsBind = false;
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	/** 1: the band is bound, 2: the bind failed */
	void Set_DisplayStatus(int status) {
		((TextView) findViewById(R.id.tv_result)).setText(status == 1 ? R.string.SuccessfulSetUp : R.string.SetUpFailed);
		((ImageView) findViewById(R.id.imgResult)).setImageResource(status == 1 ? R.drawable.pair_ok : R.drawable.pair_error);
	}

	void closeProgressDiag() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** the band found first is the one bound; its serial number and firmware are read first */
	private void onBandFound(BluetoothDevice device) {
		// Only the first callback acts. Callbacks still queued while the scan stops are dropped.
		if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			IsFindDevice = true;
			mDeviceAddress = device.getAddress();
			orderType = BluetoothLeService.ORDER_READ_INFO;
			// If the service is not bound yet, the scan still stops but no connection is made.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.connect(mDeviceAddress);
			}
		}
	}

	/** the band's serial number and firmware, read before the firmware check (2839) */
	void readBand(BluetoothLeService.Band band) {
		Sn = band.sn;
		// The firmware must read "main.sub" with numeric parts, for example "1.23" gives 1 and 23.
		// With no dot it throws ArrayIndexOutOfBoundsException; a non-numeric part throws
		// NumberFormatException.
		String[] version = band.firmware.split("\\.");
		firmWareMainVersion = Integer.parseInt(version[0]);
		firmWareSubVersion = Integer.parseInt(version[1]);
	}
}
