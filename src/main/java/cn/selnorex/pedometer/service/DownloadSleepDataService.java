/*
 * Fetches sleep records for a window of about 64 days from the cloud, stores them in the local
 * database, and broadcasts success or failure to the rest of the app. Each start picks the window
 * in onStartCommand and hands it to getCloundSleepData, which sends the request through
 * CloudDataService. The reply comes back as a message to mHandler, which parses it with parseData,
 * records the synced range, broadcasts, and then stops the service. A missing network or a reply
 * that cannot be parsed produces the fail broadcast, and nothing is saved.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SleepData;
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
 * 从服务器上下载的睡眠历史数据后，立即广播通知主界面刷新UI
 */
public class DownloadSleepDataService extends Service{
	public final static String TAG = DownloadSleepDataService.class.getSimpleName();
	public final static String DOWNLOAD_DATA_OK = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK";
	public final static String DOWNLOAD_DATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL";
	
	private DBService dbService;
	/**
	 * Holds the latest reply text, copied from cloudDataService when message 0 arrives.
	 */
	private String respondBody = "";
	private CloudDataService cloudDataService =null; //云服务调用
	private List pkList = new ArrayList();
	private boolean isSportSave = false;
	private List<SportDataCache> mSportDataCacheList;
	
	private long SynDate_End = 0;
	private long SynDate_Begin = 0;
	private long serverCurDate = 0;
	private long CurTimeMs = 0;	//时间戳，毫秒为单位
	
	/**
	 * Reused on every parse, so parseData empties it first; it is created in onCreate, which runs
	 * before any onStartCommand.
	 */
	private List<SleepData> mSleepDataList = null;
	/**
	 * Created once in the first onStartCommand; the same instance is given to CloudDataService, so
	 * replies always reach the switch in handleMessage.
	 */
	private Handler mHandler = null;
	
	
	/**
	 * 用于检测网络连接的可用性
	 * @return
	 */
	private boolean isNetConnected(){
		// A single connected entry among all networks is enough to count as online.
		ConnectivityManager connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMan != null){
			NetworkInfo[] infos = connMan.getAllNetworkInfo();
			if(infos != null){
				for(NetworkInfo ni : infos){
					if(ni.isConnected()){
						Log.d(TAG, "NetWork is OK....");
						return true;
					}
				}
			}
		}
		return false;
	}
	 /**
     * 发送广播
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
	/**
	 * Lets receivers register for both outcomes at once; every start ends with exactly one of
	 * these actions unless an exception escapes.
	 */
	public static IntentFilter makeDownloadIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWNLOAD_DATA_FAIL);
        intentFilter.addAction(DOWNLOAD_DATA_OK);
        return intentFilter;
    }
	
	/**
	 * @return whether the reply was parsed and stored; any other reply is a failed download
	 */
	private boolean parseData(String respondBody) {
		
        try {
        	mSleepDataList.clear();//防止数据重复添加

         	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
        	sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
          // This cached list is only used to log how many records existed before the new ones are
          // added.
          List<SleepData> cachedSleepDataList = dbService.getAllSleepCacheDataList();
         
          Log.d(TAG, "before add sleep data,count is "+cachedSleepDataList.size());
          // A plain substring check on the raw text: a body lacking any of the three keys gets the
          // error dialog without being parsed as JSON.
          if(respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
        	  JSONObject jsonObj = JSONObjectInstrumentation.init(respondBody);
        	  String result = jsonObj.getString("result");

        	  // A result other than "0" skips the rest and returns false without a dialog, so the
        	  // caller still broadcasts failure.
        	  if("0".equals(result)) {//返回成功
        		  JSONArray jsonArray = jsonObj.getJSONArray("data");
        		  Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
        		  if(null !=jsonArray && !"".equals(jsonArray) && jsonArray.length()>0) {
        			  for(int i = 0; i < jsonArray.length(); i++) {
        				  JSONObject json = jsonArray.getJSONObject(i);
        				  JSONArray jsonArray2 = json.getJSONArray("details");
        				  
        				  if(null !=jsonArray2 && !"".equals(jsonArray2) &&  jsonArray2.length() > 0) {
        					  // The first pass only checks whether any detail in this day has
        					  // status 16; the second pass needs that answer before it adds the
        					  // first record.
        					  boolean needAdd16flag = true;
        					  for(int j = 0; j < jsonArray2.length(); j++) {
        						  JSONObject json2 = jsonArray2.getJSONObject(j);
        						  int sleep_type = json2.getInt("status");
        						  if (sleep_type == 16)
        						  {
        							  needAdd16flag =false;
        						  }
        					  }
        					  
        					  // Example: statuses [17, 18] at times t0 and t1 give (-1,16,t0),
        					  // (id0,17,t0), (id1,18,t1); if any detail already has status 16, no
        					  // extra record is added.
        					  for(int j = 0; j < jsonArray2.length(); j++) {
        						  JSONObject json2 = jsonArray2.getJSONObject(j);
        						  
        						  int id = json2.getInt("id");
        						  int sleep_type = json2.getInt("status");
        						  // The server sends milliseconds and SleepData stores seconds,
        						  // for example 1,500,000,000,000 ms becomes 1,500,000,000; the
        						  // log below multiplies by 1000L to format it again.
        						  long sleep_time_stamp = json2.getLong("startTime")/1000;
        						  if (needAdd16flag == true)
        						  {
        							// 没有状态16的记录时，在开头补一条
                					  SleepData mData = new SleepData(-1,16,sleep_time_stamp);
                					  // Cleared right away so only one status-16 record is added,
                					  // stamped with the first detail's start time.
                					  needAdd16flag = false;
                            		  Logger.i(TAG,"getSleep mData.type="+mData.sleep_type+ "date"+sdf1.format(new Date(sleep_time_stamp*1000L)));
                            		  mSleepDataList.add(mData);
        						  }
        					
                					  SleepData mData = new SleepData(id,sleep_type,sleep_time_stamp);
                        			  Logger.i(TAG,"getSleep mData.type="+mData.sleep_type+ "date"+sdf1.format(new Date(sleep_time_stamp*1000L)));
                            		  mSleepDataList.add(mData);
        						  
        					  }
        				  }
        			  }
        		  }
        		  
        		  // Receives the full list built from all days before it is written to the
        		  // database.
        		  DataService.getOneDaySleepTimeListByDate(mSleepDataList);

        		  dbService.saveSleepCacheDataList(mSleepDataList);
        		  return true;
        	  }
          } else {//云数据错误的处理,添加操作提醒
        	  Log.d(TAG,"==>Parse sleep data Fail!");
  			  // The error dialog is queued on mHandler instead of being shown in the middle of the
  			  // parse.
  			  mHandler.post(new Runnable() {
  				@Override
  				public void run(){
 					DialogUtil.commonDialog(PublicData.mainContext, 
 	    					PublicData.mainContext.getString(R.string.app_name), 
 	    					PublicData.mainContext.getString(R.string.InvalidNetWork));
  				}
  			  });
          }
        }catch(JSONException e) {
        	 e.printStackTrace();
 			  mHandler.post(new Runnable() {
				@Override
				public void run(){
						DialogUtil.commonDialog(PublicData.mainContext,
                                PublicData.mainContext.getString(R.string.app_name),
                                PublicData.mainContext.getString(R.string.InvalidNetWork));
				}
			});

		}
        return false;
    }
	 @Override
		public void onStart(Intent intent, int startId) {
			Log.d(TAG, "Download Service start");
			super.onStart(intent, startId);
		}
	 @Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.d(TAG, "Download Service startCommand");
			 if (mHandler == null) {
		            mHandler = new Handler() {
		                @Override
		                public void handleMessage(Message msg) {
		                    switch (msg.what) {
		                        case 0: {		//下载服务器数据成功
		                            Log.d("new-test", "Download Sleep  data success\n");
		                            respondBody = cloudDataService.respondBody;
		                            if (!parseData(respondBody)) {
		                            	// nothing stored: the range stays unsynced and is asked again
		                            	broadcastUpdate(DOWNLOAD_DATA_FAIL);
		                            	stopSelf();
		                            	break;
		                            }
		                            //保存本次同步的日期范围
		                            CommonUtil.setSynSleepDateToLocal(PublicData.appContext2,SynDate_Begin,SynDate_End,serverCurDate);
		                            
		                            // The OK broadcast goes out 100 ms later, after the range
		                            // above is already saved, while stopSelf runs straight away.
		                            mHandler.postDelayed(new Runnable()
		                            {
		                            	@Override
		                            	public void run() {
		                            		broadcastUpdate(DOWNLOAD_DATA_OK);
		                            	}
		                            }, 100);

		                            stopSelf();
		                            break;
		                        }
		                        // Any message other than 0 is treated as a failed download.
		                        default: {
		                            Log.d("new-test", "Download Sleep  data Fail\n");
		                            broadcastUpdate(DOWNLOAD_DATA_FAIL);
		                            stopSelf();
		                            break;
		                        }
		                    }
		                }
		            };
		        }
		        int getType = 0;
		        try { 
	        		// A missing extras bundle or key throws (unboxing null gives a
	        		// NullPointerException), which is caught, so getType stays 0 and the
	        		// incremental branch runs.
	        		getType = (Integer)intent.getExtras().get("GETTYPE");
	        	}catch(Exception e)
	        		{
	        		
	        		}
		        TimeZone tz = TimeZone.getDefault();
		        // The raw offset is added to UTC time, so the millisecond values stand for local
		        // wall-clock time; for UTC+8 that adds 28,800,000 ms.
		        int offset = tz.getRawOffset();
		        if (getType == 1) //全同步
		        {
		        	if (PublicData.synSleep_date_begin <= 0)
		        	{
		        		CurTimeMs = System.currentTimeMillis()+offset;
		        		// 64*86400 is computed as an int (5,529,600) and the L on 1000L turns the
		        		// product into a long, giving 5,529,600,000 ms, which would overflow an
		        		// int.
		        		long start = CurTimeMs - 64*86400*1000L;
		    			
		    			SynDate_Begin = TimesrUtils.getUnixDate(start/1000);
		    			SynDate_End =  TimesrUtils.getUnixDate(CurTimeMs/1000);
		        		Log.d(TAG, start +"," +CurTimeMs);
		    			 getCloundSleepData(start,CurTimeMs);
		        	}
		        	else
		        	{
		        		// Treats synSleep_date_begin as a count of days and converts it to
		        		// milliseconds; for example 19000 days gives 19000*86,400,000 =
		        		// 1,641,600,000,000 ms, and the window ends there.
		        		CurTimeMs = PublicData.synSleep_date_begin*24L*3600L*1000L;
		        		long start = CurTimeMs - 64*86400*1000L;
		        		
		        		Log.d(TAG, start +"," +CurTimeMs);
	    				 SynDate_Begin = TimesrUtils.getUnixDate(start/1000);
	    				 SynDate_End =  TimesrUtils.getUnixDate(CurTimeMs/1000);
	    				 getCloundSleepData(start,CurTimeMs);
		        	}
		        }
		        else //增量
		        {
		        	 	// The incremental path always takes the 64 days up to now, whatever was
		        	 	// synced before.
		        	 	CurTimeMs = System.currentTimeMillis()+offset;
		        	 	long start = CurTimeMs - 64*86400*1000L;
		        		Log.d(TAG, start +"," +CurTimeMs);
		        		
		        		SynDate_Begin = TimesrUtils.getUnixDate(start/1000);
		        		SynDate_End =  TimesrUtils.getUnixDate(CurTimeMs/1000);
		        		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		            	// Formatting in GMT prints the offset-shifted values as local wall-clock
		            	// time.
		            	sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		            	Log.d(TAG, "donnload time region is :"+sdf1.format(new Date(start))+","+sdf1.format(new Date(CurTimeMs)));
		        		getCloundSleepData(start,CurTimeMs);
		        }

			return super.onStartCommand(intent, flags, startId);
		}
	 /**
	  * 获取指定时间段的睡眠数据
	  * @param startTime
	  * @param endTime
	  */
		private void getCloundSleepData(long startTime,long endTime){
			// With no connected network nothing is requested and the download fails at once.
			if(isNetConnected()){
        		// Created once with the current mHandler and reused on later starts; setData runs
        		// before each request.
        		if(cloudDataService == null) {
    				cloudDataService = new CloudDataService(PublicData.mainContext,mHandler);
    			}
    			 cloudDataService.setData();
    			 cloudDataService.getCloudSleepRecordData(startTime, endTime);
					try
					{
						Log.d(TAG,"download sleep serivcie get date regon is "+startTime+"  -- " +endTime);
					}catch(Exception ex)
					{
						
					}
					
				}
			else {
				// -1 falls into the handler's default case, which broadcasts failure and stops the
				// service.
				mHandler.sendEmptyMessage(-1);
			}
			
		}
	 @Override
		public void onCreate() {
			Log.i(TAG, "DownloadService onCreate().");
			super.onCreate();
			// The application context outlives this service, so dbService does not hold on to it.
			dbService = new DBService(this.getApplicationContext());
			mSleepDataList = new ArrayList();
		}
	 @Override
		public IBinder onBind(Intent intent) {
			// Returning null means clients can only start this service, not bind to it.
			return null;
		}
	 @Override
		public void onDestroy() {
		 Log.i(TAG, "onDestroy().");
			super.onDestroy();
		}


}
