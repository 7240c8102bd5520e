/*
 * Downloads 64 days of hourly sport history from the cloud and stores it in the local cache, then
 * tells the screens whether it worked. onStartCommand works out the day range, ending where the
 * synced range begins or at the current local time. It then asks CloudDataService for the records,
 * handing it the Handler that will receive the answer. When the handler gets message 0, it passes
 * CloudDataService.respondBody to parseData, which replaces the cached days through DBService. On
 * success the handler saves the new range to the preferences and PublicData and broadcasts
 * DOWNLOAD_DATA_OK; on any other outcome it broadcasts DOWNLOAD_DATA_FAIL. The service stops
 * itself in both cases.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SportDataCache;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器上下载运动历史数据，保存到本地缓存后广播通知界面刷新
 */
public class DownloadSportDataService extends Service {
	public final static String TAG = DownloadSportDataService.class.getSimpleName();
	/**
	 * Broadcast 100 ms after a reply has been stored and the range saved.
	 */
	public final static String DOWNLOAD_DATA_OK = "cn.selnorex.pedometer.service.DOWNLOADSPORT_DATA_OK";
	public final static String DOWNLOAD_DATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOADSPORT_DATA_FAIL";

	/**
	 * Created in onCreate, which Android runs before onStartCommand, so it is ready by the time
	 * parseData runs.
	 */
	private DBService dbService;
	/**
	 * Created together with mHandler on the first start and reused on later starts; only setData
	 * and the request run again each time.
	 */
	private CloudDataService cloudDataService = null;
	private Handler mHandler = null;

	/**
	 * These are epoch day numbers for startMs and endMs. The next start multiplies the begin day
	 * by 86400000 to get its end.
	 */
	private long SynDate_Begin = 0;
	private long SynDate_End = 0;
	/**
	 * Bounds of the requested range, in milliseconds of local wall time counted as GMT; parseData
	 * reads them again to name the days it replaces.
	 */
	private long startMs = 0;
	private long endMs = 0;

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Stores the reply's hours in the cache, replacing the downloaded days. Times are the band's
	 * local wall time counted as GMT milliseconds, like the sleep records. Returns whether the reply
	 * was stored; any other reply is a failed download.
	 */
	private boolean parseData(String respondBody) {
		try {
			// A cheap check for the three keys before parsing; a body that lacks any of them is
			// logged and falls through to the dialog below.
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				JSONObject jsonObj = JSONObjectInstrumentation.init(respondBody);
				// Only result "0" stores data. Any other result returns false without a dialog,
				// and the handler broadcasts a failure.
				if ("0".equals(jsonObj.getString("result"))) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					List<SportDataCache> list = new ArrayList<SportDataCache>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						long time = json.getLong("time");
						// Hour of day from the wall-time milliseconds, with no zone shift: time =
						// (day*24+9)*3600000 gives 9.
						list.add(new SportDataCache(TimesrUtils.getUnixDate(time / 1000), (int) (time / 3600000 % 24),
								json.getInt("steps"), json.getInt("calories"), (float) json.getDouble("distance")));
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// GMT formatting keeps the day names in line with the wall-time milliseconds;
					// the device zone would move them across midnight.
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					dbService.upDateSportsCacheData(list, sdf.format(new Date(startMs)), sdf.format(new Date(endMs)));
					return true;
				}
				return false;
			}
			Log.d(TAG, "==>Parse sport data Fail!");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when keys are missing or parsing throws; the dialog is posted through mHandler
		// and shown on the main context.
		mHandler.post(() -> DialogUtil.commonDialog(PublicData.mainContext,
				PublicData.mainContext.getString(R.string.app_name),
				PublicData.mainContext.getString(R.string.InvalidNetWork)));
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A message other than 0, or a reply that parseData rejects, takes the failure
					// branch; the preferences and PublicData keep their old range.
					if (msg.what == 0 && parseData(cloudDataService.respondBody)) {
						ConfigHelper.setSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE", (int) SynDate_Begin);
						ConfigHelper.setSharePref(PublicData.appContext2, "setting", "END_SYNSPORTDATE", (int) SynDate_End);
						PublicData.synSport_date_begin = SynDate_Begin;
						PublicData.synSport_date_end = SynDate_End;
						// The OK broadcast is queued 100 ms later on the handler, after stopSelf
						// has already been called.
						mHandler.postDelayed(() -> broadcastUpdate(DOWNLOAD_DATA_OK), 100);
						stopSelf();
					} else {
						Log.d(TAG, "Download sport data Fail");
						broadcastUpdate(DOWNLOAD_DATA_FAIL);
						stopSelf();
					}
				}
			};
		}
		// The 64 days before the synced range, or before now when nothing is synced yet.
		if (PublicData.synSport_date_begin <= 0) {
			// With nothing synced, the range ends at now shifted by the zone's raw offset, which
			// gives local wall time counted as GMT.
			endMs = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		} else {
			// A synced begin day of 20000 gives an end of 1728000000000 ms, so the new range ends
			// just before the data already held.
			endMs = PublicData.synSport_date_begin * 86400000L;
		}
		// 64 days of 86400000 ms each, that is 5529600000 ms, before the end.
		startMs = endMs - 64 * 86400 * 1000L;
		SynDate_Begin = TimesrUtils.getUnixDate(startMs / 1000);
		SynDate_End = TimesrUtils.getUnixDate(endMs / 1000);
		if (cloudDataService == null) {
			cloudDataService = new CloudDataService(PublicData.mainContext, mHandler);
		}
		cloudDataService.setData();
		cloudDataService.getCloudSportRecordData(startMs, endMs);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbService = new DBService(this.getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
