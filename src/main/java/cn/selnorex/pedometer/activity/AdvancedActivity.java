/*
 * Settings tab that sends single orders to the band through the bound BluetoothLeService and
 * reacts to its answers. sendToBand opens a progress dialog, registers the order with the service,
 * connects to the stored band address and queues a timeout message tagged with a fresh random
 * code. BandAnswerHandler then closes the connection and the dialog and shows success or failure;
 * push toggles are saved only on success and flipped back on failure. Birthday and height are kept
 * only in the "setting" prefs through wheel popups.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.UI.BirthdayWheelPopupWindow;
import cn.selnorex.pedometer.UI.NewHeightPop;
import cn.selnorex.pedometer.service.BluetoothLeService;

import java.util.Calendar;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Tab d, the settings: call and SMS push and the time format of the band, the bound band, the
 * birthday and the height. BandAnswerHandler handles the band's answers; a request not answered
 * in time fails with its timeout message.
 */
public class AdvancedActivity extends Fragment {
	/** wait for the band's answer, in milliseconds */
	static final int TIMEOUT = 20000;

	/**
	 * True only between onServiceConnected and onServiceDisconnected or onDestroyView;
	 * BandAnswerHandler drops every message while it is false.
	 */
	boolean mIsBind;
	boolean isSynPushData;
	/**
	 * Set by any answer (4641, 4642, 4644, 4645) so that a later timeout of the same request does
	 * nothing.
	 */
	boolean isAlreadyReturn;
	boolean IsSyning;
	boolean isSynTimeFormatSuccess;
	boolean is_callpush;
	boolean is_smspush;
	/**
	 * Code of the latest request, carried in arg1 of its timeout message; a timeout whose arg1
	 * differs belongs to an earlier request and is ignored.
	 */
	int Randomcode;
	/** 1: the call push is being set, 2: the SMS push */
	int gpush_type;
	ToggleButton tog_callpush;
	ToggleButton tog_smspush;
	BluetoothLeService mBluetoothLeService;
	AlertDialog.Builder builder;
	private ProgressDialog progressDialog;
	private BirthdayWheelPopupWindow birthdayPopup;
	private NewHeightPop heightPop;
	private final Handler mHandler = new BandAnswerHandler(this);

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mIsBind = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			mIsBind = false;
		}
	};

	/**
	 * Saves a wheel as soon as it stops: id 1 is the year, stored as 1990 plus the index; id 2 is
	 * the month and any other id the day, both stored as index plus one. After a year or month
	 * change the popup recomputes its day wheel.
	 */
	private final OnWheelScrollListener birthdayListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			if (wheel.getId() == 1) {
				ConfigHelper.setSharePref(getActivity(), "setting", "YEAR_ITEM", 1990 + wheel.getCurrentItem());
				birthdayPopup.updateDays();
			} else if (wheel.getId() == 2) {
				ConfigHelper.setSharePref(getActivity(), "setting", "MONTH_ITEM", wheel.getCurrentItem() + 1);
				birthdayPopup.updateDays();
			} else {
				ConfigHelper.setSharePref(getActivity(), "setting", "DAY_ITEM", wheel.getCurrentItem() + 1);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.advanced_view, container, false);
		getActivity().bindService(new Intent(getActivity(), BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		// The stored push flags set the toggles' starting state.
		is_callpush = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "is_call_push", ConfigHelper.DATA_BOOLEAN);
		is_smspush = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "is_sms_push", ConfigHelper.DATA_BOOLEAN);
		tog_callpush = (ToggleButton) view.findViewById(R.id.togCall);
		tog_smspush = (ToggleButton) view.findViewById(R.id.togSMS);
		tog_callpush.setChecked(is_callpush);
		tog_smspush.setChecked(is_smspush);
		// A ToggleButton flips its checked state before the click listener runs, so isChecked() is
		// the new value sent to the band; gpush_type tells the handler which toggle to save or
		// flip back.
		tog_callpush.setOnClickListener(v -> {
			gpush_type = 1;
			isSynPushData = true;
			sendToBand(BluetoothLeService.ORDER_CALL_PUSH, tog_callpush.isChecked(), 4646);
		});
		tog_smspush.setOnClickListener(v -> {
			gpush_type = 2;
			isSynPushData = true;
			sendToBand(BluetoothLeService.ORDER_SMS_PUSH, tog_smspush.isChecked(), 4646);
		});
		// The 12-hour row sends false and the 24-hour row true, both with the 4643 timeout.
		view.findViewById(R.id.layout_timeformat_12).setOnClickListener(
				v -> sendToBand(BluetoothLeService.ORDER_TIME_FORMAT, false, 4643));
		view.findViewById(R.id.layout_timeformat_24).setOnClickListener(
				v -> sendToBand(BluetoothLeService.ORDER_TIME_FORMAT, true, 4643));
		view.findViewById(R.id.layout_set_up_device).setOnClickListener(
				v -> startActivity(new Intent(getActivity(), SetUpDeviceActivity.class)));
		view.findViewById(R.id.layout_birthdate).setOnClickListener(v -> showBirthday());
		view.findViewById(R.id.layout_height).setOnClickListener(v -> showHeight());
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared before unbinding so an answer or timeout still queued is dropped by the handler
		// instead of touching a destroyed view.
		mIsBind = false;
		getActivity().unbindService(mServiceConnection);
		super.onDestroyView();
	}

	/** sends the order to the bound band; 4643 or 4646 fails it when no answer came in time */
	private void sendToBand(final int order, boolean value, int timeoutWhat) {
		// A new code per request: if request A drew 7 and request B then drew 9, A's timeout
		// arrives with arg1 7, does not match 9 and is ignored.
		Randomcode = new Random().nextInt();
		isAlreadyReturn = false;
		IsSyning = true;
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading_setting));
		if (mBluetoothLeService != null) {
			// Skipped when the service is not yet connected; the timeout below is queued anyway.
			mBluetoothLeService.setRequest(mHandler, () -> order, value);
			mBluetoothLeService.connect((String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
		}
		// Fails the request after 20 s unless an answer came first.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(timeoutWhat, Randomcode, 0), TIMEOUT);
	}

	void closeProgressDiag() {
		// Guarded so it can be called again after the dialog is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** the birthday wheels at the stored date, years from 1990 */
	private void showBirthday() {
		// One year per entry from 1990 through the current year, so a year's index is the year
		// minus 1990.
		String[] years = new String[Calendar.getInstance().get(Calendar.YEAR) - 1990 + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(1990 + i);
		}
		String[] months = new String[12];
		String[] days = new String[31];
		// One loop fills the 31 days and, during its first 12 steps, the months.
		for (int i = 0; i < days.length; i++) {
			days[i] = String.valueOf(i + 1);
			if (i < months.length) {
				months[i] = String.valueOf(i + 1);
			}
		}
		// Stored values become wheel indexes; Math.max keeps index 0 when a value is below range,
		// e.g. a stored year of 0 gives 0 - 1990, clamped to 0.
		birthdayPopup = new BirthdayWheelPopupWindow(getActivity(), years, Math.max(0, stored("YEAR_ITEM") - 1990),
				months, Math.max(0, stored("MONTH_ITEM") - 1), days, Math.max(0, stored("DAY_ITEM") - 1), 5, birthdayListener);
		birthdayPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The height wheels at the stored height (centimetres, 170 when none) in the stored unit
	 * ("heightunit" "0": feet and inches). Save stores both, cancel only closes.
	 */
	private void showHeight() {
		// Any stored unit other than the string "0", including none, means centimetres.
		int unit = "0".equals(ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING)) ? 0 : 1;
		int cm = stored("HEIGHT_ITEM") > 0 ? stored("HEIGHT_ITEM") : 170;
		// For 170 cm: 170 / 2.54 = 66.93, rounded to 67 inches.
		int inches = Math.round(cm / 2.54f);
		// Imperial starting indexes are feet minus one, as the feet wheel starts at 1', and inches
		// within the foot: 67 inches gives index 4 ("5'") and 7 ("7\""). Metric starts at cm - 50,
		// as that wheel starts at 50, with millimetres at 0.
		heightPop = new NewHeightPop(getActivity(), unit == 0 ? PublicData.arrHeightFt_Int : PublicData.arrHeight_Int,
				unit == 0 ? inches / 12 - 1 : cm - 50, unit == 0 ? PublicData.arrHeightFt_Dec : PublicData.arrHeight_Dec,
				unit == 0 ? inches % 12 : 0, new String[]{"ft in", "cm"}, unit, 5, v -> {
					if (v.getId() == R.id.HeightWheelSave) {
						int height;
						if (PublicData.heightVal_unit == 0) {
							// Inverse of the starting indexes: indexes 4 and 7 give (5 * 12 + 7) *
							// 2.54 = 170.18, stored as 170.
							height = Math.round(((PublicData.heightVal_int + 1) * 12 + PublicData.heightVal_dec) * 2.54f);
						} else {
							// The millimetre wheel adds tenths before rounding: indexes 120 and 5
							// give 170.5, stored as 171.
							height = Math.round(50 + PublicData.heightVal_int + PublicData.heightVal_dec / 10f);
						}
						ConfigHelper.setSharePref(getActivity(), "setting", "HEIGHT_ITEM", height);
						// The unit is stored as text so that showHeight's "0" check reopens the
						// popup in it.
						ConfigHelper.setSharePref(getActivity(), "setting", "heightunit", String.valueOf(PublicData.heightVal_unit));
					}
					// Save and any other button both close the popup.
					heightPop.dismiss();
				});
		heightPop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	private int stored(String key) {
		return (Integer) ConfigHelper.getSharePref(getActivity(), "setting", key, ConfigHelper.DATA_INT);
	}

	/**
	 * Turns the band's answers and the queued timeouts into UI: 4641 and 4644 show success, 4642
	 * and 4645 failure, and 4643 and 4646 are the timeouts of the time format and push requests.
	 */
	static class BandAnswerHandler extends Handler {

		final AdvancedActivity activity;

		BandAnswerHandler(AdvancedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message message) {
			if (activity.mIsBind) {
				switch (message.what) {
					// Time format success: closes the connection, marks the request answered and
					// shows the success dialog.
					case 4641: 
						activity.isSynPushData = false;
						if (activity.mBluetoothLeService != null) {
							activity.mBluetoothLeService.close();
						}
						activity.isAlreadyReturn = true;
						activity.IsSyning = false;
						activity.isSynTimeFormatSuccess = true;
						activity.closeProgressDiag();
						activity.builder = new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.tips).setMessage(R.string.success)
								.setPositiveButton(activity.getString(android.R.string.ok), null);
						// No dialog is shown once the host activity is finishing.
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
						activity.builder = new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.tips).setMessage(R.string.setting_failed)
								.setPositiveButton(activity.getString(android.R.string.ok), null);
						if (!activity.getActivity().isFinishing()) {
							activity.builder.show();
						}
						break;

					case 4643: 
						// Acts only for the latest request's timeout and only if no answer came
						// before it.
						if (message.arg1 == activity.Randomcode && !activity.isAlreadyReturn) {
							activity.isSynPushData = false;
							if (activity.mBluetoothLeService != null) {
								activity.mBluetoothLeService.close();
							}
							activity.IsSyning = false;
							activity.isSynTimeFormatSuccess = false;
							activity.closeProgressDiag();
							activity.builder = new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.tips).setMessage(R.string.setting_failed)
									.setPositiveButton(activity.getString(android.R.string.ok), null);
							if (!activity.getActivity().isFinishing()) {
								activity.builder.show();
							}
						}
						break;

					case 4644: 
						activity.isSynPushData = false;
						if (activity.gpush_type == 1) {
							// Success keeps the toggle's new state and saves it under the key of
							// the toggle gpush_type names; any type other than 1 is taken as SMS.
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
						activity.builder = new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.tips).setMessage(R.string.success)
								.setPositiveButton(activity.getString(android.R.string.ok), null);
						if (!activity.getActivity().isFinishing()) {
							activity.builder.show();
						}
						break;

					case 4645: 
						activity.isSynPushData = false;
						if (activity.gpush_type == 1) {
							// Failure flips the toggle back, undoing the flip the click made.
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
						activity.builder = new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.tips).setMessage(R.string.setting_failed)
								.setPositiveButton(activity.getString(android.R.string.ok), null);
						if (!activity.getActivity().isFinishing()) {
							activity.builder.show();
						}
						break;

					case 4646: 
						// Push timeout: the same guard as 4643, then the same rollback as 4645.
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
							activity.builder = new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.tips).setMessage(R.string.setting_failed)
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
}
