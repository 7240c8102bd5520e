/*
 * Parses the JSON reply of each cloud request and turns it into an integer status that callers
 * branch on: 0 for success, 1 for a business failure, selected result codes passed through, 2345
 * for a malformed reply, and the reminder id plus 90000 for request type 9. On success it writes
 * what the reply carries into the "setting" shared preferences, the PublicData goal fields or the
 * local reminder table. The result code and message of the last reply stay in public fields for
 * callers to read afterwards. Replies that need an error dialog post it through the Handler, so
 * setHandler and the Context constructor must both be used before a reply with status 0 is parsed.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.RemindNotesData;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP拉取服务返回的交易数据解析
 */
public class HttpResDataService {

	/**
	 * Holds the runtime class name, used only as the log tag.
	 */
	public final String TAG = getClass().getName();
	
	/**
	 * Null when the no-argument constructor is used, and every preference write and dialog then
	 * has no context to work with.
	 */
	private Context context;
	/**
	 * Set only through setHandler; the two malformed-reply paths post their dialog on it.
	 */
	private Handler handler;
	
	/**
	 * Overwritten by each successful parse and kept after it, so getResultCode returns the code of
	 * the most recent reply.
	 */
	public String resultCode="";//返回结果
	public String message="";//说明
	
	public HttpResDataService() {
		
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public HttpResDataService(Context context) {
		this.context = context;
	}
	
	/**
	 * 拉取服务返回交易解析
	 * 返回0-成功，1-业务层处理失败，2345-返回内容异常，9号业务返回提醒id+90000；请求不成功时原样返回respondStatus
	 * @param respondStatus
	 * @param respondBody
	 * @param busi 1--用户注册,2--用户登陆,3--修改用户信息,4--检查邮箱是否已经被绑定,5--发送重置密码邮件/发送邮箱验证邮件,6--查询用户默认属性设置,7--更新用户默认属性设置,8--安全验证码登陆,9--设置用户提醒,10--查询用户所有提醒,18--用户新增设备
	 * @return
	 */
	
	public int commonParse(final int respondStatus,final String respondBody,String busi) {
		// Only JSONException is caught below, so a non-numeric reminder id or time in request
		// types 9 or 10 throws NumberFormatException out of this method.
		try {
			int state=-1;
			Log.d(TAG, ">>>>>respondStatus:" + respondStatus);
			Log.d(TAG, ">>>>>respondBody:" + ("2".equals(busi) ? "***" : respondBody));//the login reply holds the password
			// A respondStatus of 0 means the request went through; any other value is returned
			// unchanged at the end.
			if(respondStatus == 0){
				//以下逻辑为取出httpBody中的内容
				if(respondBody.indexOf("\"result\"") == -1||respondBody.indexOf("\"message\"") == -1||respondBody.indexOf("\"data\"") == -1){
					// A body missing any of the result, message or data keys gets no further
					// parsing and returns 2345.
					state=2345;
					handler.post(new Runnable() {
						public void run() {
							DialogUtil.commonDialog(context, context.getString(R.string.app_name), context.getString(R.string.InvalidNetWork));
						}
					});
					Log.e(TAG, "Error Respond State is "+state);
					return state;
				} 
				JSONObject jsonObj = JSONObjectInstrumentation.init(respondBody);
				resultCode=jsonObj.getString("result");
				message=jsonObj.getString("message");
				Log.i(TAG, ">>>>>resultCode:" + resultCode);
				Log.i(TAG, ">>>>>message:" + message);
				Log.i(TAG, ">>>>>busi:"+busi);
				// A result of "0" is success at the business layer; any other value is handled by
				// the failure branch further down.
				if("0".equals(resultCode)){//数据业务层返回成功
					if("1".equals(busi)){//用户注册
						state=0;
						String data = jsonObj.getString("data");
						Log.i(TAG, ">>data:"+data);
						JSONObject json = JSONObjectInstrumentation.init(data);
						String id=json.getString("id");
						String userId=json.getString("userId");
						// The user id uses the common preference setter, while the registration id
						// goes through the per-user setter.
						ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", userId);
						ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", id);
					}else if("2".equals(busi)){//用户登陆成功
						state=0;
						String data = jsonObj.getString("data");
						Log.i(TAG, ">>data: user record");
						JSONObject json = JSONObjectInstrumentation.init(data);
						String id=json.getString("id");
						String userId=json.getString("userId");
						String password=json.getString("password");
						String nickName=json.getString("nickName");
						String mail=json.getString("mail");
						String userName=json.getString("userName");
						String birthDate=json.getString("birthDate");
						String gender=json.getString("gender");
						String isBind=json.getString("isBind");
						String watchId=json.getString("watchId");
						String height=json.getString("height");
						String weight=json.getString("weight");
						
						// The cloud value is inverted into the local code: a cloud "0" becomes
						// "1", any other present value becomes "0", and an absent or JSON-null
						// value keeps the default "1".
						String heightUnit="1"; //默认1是公制单位
						if(!json.isNull("heightUnit")){
							if("0".equals(json.getString("heightUnit"))){
								heightUnit="1";
							}else{
								heightUnit="0";
							}
						}
						
						String weightUnit="1";//默认1是公制单位
						if(!json.isNull("weightUnit")){
							if("0".equals(json.getString("weightUnit"))){
								weightUnit="1";
							}else{
								weightUnit="0";
							}
						}
						
						
						Log.d(TAG, "id:"+id);
						Log.d(TAG, "userId:"+userId);
						Log.d(TAG, "password:***");
						Log.d(TAG, "mail:"+mail);
						Log.d(TAG, "nickName:"+nickName);
						Log.d(TAG, "userName:"+userName);
						Log.d(TAG, "gender:"+gender);
						try {
							Log.d(TAG, "height:"+Math.round( Float.parseFloat(height)));
							Log.d(TAG, "weight:"+Math.round( Float.parseFloat(weight)));
						} catch (NumberFormatException e2) {
							e2.printStackTrace();
						}
						Log.d(TAG, "birthDate:"+birthDate);
						Log.d(TAG, "heightUnit[0-ft.in,1-cm]:"+heightUnit);
						Log.d(TAG, "weightUnit[0-lbs,1-kg]:"+weightUnit);
						
						boolean sex = false;
						// A gender of "0" is stored as true in SEX_ITEM; every other value,
						// including a missing one, is stored as false.
						if("0".equals(gender)){
							sex = true;
						}else{
							sex = false ;
						}
						ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", userId);
						ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", id);
						ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM", mail);
						
						ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM1", mail);
						ConfigHelper.setSharePref(context, "setting", "CURRENT_NAME_ITEM", userName);
						ConfigHelper.setSharePref(context, "setting", "current_password_item_key", password);
						ConfigHelper.setSharePref(context, "setting", "SEX_ITEM", sex);
						ConfigHelper.setSharePref(context, "setting", "YEAR_ITEM", CommonUtil.getIntYear(birthDate));
						ConfigHelper.setSharePref(context, "setting", "MONTH_ITEM", CommonUtil.getIntMonth(birthDate));
						ConfigHelper.setSharePref(context, "setting", "DAY_ITEM", CommonUtil.getIntDay(birthDate));
						// Height and weight arrive as decimal text and are rounded to whole
						// numbers, so "172.6" is stored as 173. Unparseable text is only logged,
						// which leaves the earlier preference value in place; the raw text is
						// still saved under info_height and info_weight.
						try {
							ConfigHelper.setSharePref(context, "setting", "HEIGHT_ITEM", Math.round( Float.parseFloat(height)));
							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							ConfigHelper.setSharePref(context, "setting", "WEIGHT_ITEM", Math.round( Float.parseFloat(weight)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						ConfigHelper.setSharePref(context, "setting", "info_height", height);
						ConfigHelper.setSharePref(context, "setting", "info_weight", weight);
						ConfigHelper.setSharePref(context, "setting", "heightunit", heightUnit);
						ConfigHelper.setSharePref(context, "setting", "weightunit", weightUnit);
						// When the account is bound, the stored device id is replaced with
						// watchId, and MAC_KEY is cleared only when that id changed. An unbound
						// account clears both the device id and MAC_KEY.
						if("1".equals(isBind)){
							String Sn= (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", watchId);
							if (!Sn.equals(watchId))
							{
								ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
							}
						}else{
							ConfigHelper.setSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", "");
							ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
						}
						
						Log.d(TAG, ">>>>>userName:"+userName);
						Log.d(TAG, ">>>>>intyear:"+CommonUtil.getIntYear(birthDate));
						Log.d(TAG, ">>>>>intmonty:"+CommonUtil.getIntMonth(birthDate));
						Log.d(TAG, ">>>>>intday:"+CommonUtil.getIntDay(birthDate));
						try {
							Log.d(TAG, ">>>>>intheight:"+Math.round( Float.parseFloat(height)));
							Log.d(TAG, ">>>>>intweight:"+Math.round( Float.parseFloat(weight)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}else if("3".equals(busi)){//修改用户信息成功
						state=0;
					}else if("4".equals(busi)){//检查邮箱是否已经绑定
						state=0;
					}else if("5".equals(busi)){//发送重置密码邮件成功/发送邮箱验证邮件
						state=0;
					}else if("6".equals(busi)){//查询用户默认属性设置
						state=0;
						JSONArray jarry=jsonObj.getJSONArray("data");
						// Goals are read only when the array has exactly five entries. Each entry
						// sets the PublicData field named by its "property", and all five goal
						// preferences are rewritten from the current PublicData values after every
						// entry.
						if ((jarry!=null)&&(jarry.length()==5)){
							Log.i(TAG, ">>data:"+jarry.length());
							for(int i=0;i<5;i++){
								JSONObject json = jarry.getJSONObject(i);
								if ("sleep_target".equals(json.getString("property")))
									PublicData.cloud_goal_sleep = json.getInt("value");
								else if ("steps_target".equals(json.getString("property")))
									PublicData.cloud_goal_step = json.getInt("value");
								else if ("distance_target".equals(json.getString("property")))
									PublicData.cloud_goal_dis = json.getInt("value");
								else if ("active_target".equals(json.getString("property")))
									PublicData.cloud_goal_activity = json.getInt("value");
								else if ("calories_target".equals(json.getString("property")))
									PublicData.cloud_goal_cal = json.getInt("value");
								ConfigHelper.setSharePref(context,
										"setting", "total_target_steps_key",
										PublicData.cloud_goal_step);
								ConfigHelper.setSharePref(context,
										"setting", "total_target_distance_key",
										PublicData.cloud_goal_dis);
								ConfigHelper.setSharePref(context,
										"setting", "total_target_calories_key",
										PublicData.cloud_goal_cal);
								ConfigHelper.setSharePref(context,
										"setting", "total_target_sleep_key",
										PublicData.cloud_goal_sleep);
								ConfigHelper.setSharePref(context,
										"setting", "total_target_active_minutes_key",
										PublicData.cloud_goal_activity);
							}
						}
					}else if("7".equals(busi)){//更新用户默认属性设置
						state=0;
					}else if("8".equals(busi)){//安全验证码登陆
						state=0;
						String token=jsonObj.getString("data");
						// The token is saved only when it is non-null and not equal to "";
						// otherwise the stored token is left untouched.
						if (token!=null&&!token.equals(""))
						{
							ConfigHelper.setSharePref(context, "setting", "access_token_key", token);
							Log.d(TAG, "token is saved");
						}
					}
					else if("9".equals(busi))
					{//设置用户提醒，返回提醒id+90000
						// Type 9 alone returns the new reminder id offset by 90000, so an id of
						// "12" yields 90012; this keeps it apart from 0, 1 and 2345.
						String data = jsonObj.getString("data");
						JSONObject json = JSONObjectInstrumentation.init(data);
						String id=json.getString("id");
						Log.d(TAG, "add reminds id is"+id);
						state = Integer.parseInt(id)+90000;
					}
					else if("10".equals(busi)){//查询用户所有提醒
						state=0;
						// Every local reminder is deleted before the cloud list is written, so the
						// table ends up holding exactly the cloud reminders, or none when the
						// array is empty.
						DBService dbService=new DBService(context);
						dbService.deleteRemindNotesTableData();
						JSONArray jarry=jsonObj.getJSONArray("data");
						if ((jarry!=null)&&(jarry.length()>0)){
							for(int i=0;i<jarry.length();i++)
							{
							 JSONObject json = jarry.getJSONObject(i);	 				 
							 String id=json.getString("id");
							 String repeat=json.getString("repeat");
							 String time=json.getString("time");
							 String type=json.getString("type");
							 String text=json.getString("text");
							 String status=json.getString("status");

							 // Time must be "hours:minutes"; "07:30" gives 7 and 30. Any other
							 // shape falls back to 12:00.
							 String[] tmp = time.split(":");
							 int hours,min;
							 if (tmp!=null&& tmp.length==2)
							 {
								 hours = Integer.parseInt(tmp[0]);
								 min = Integer.parseInt(tmp[1]);
							 }
							 else
							 {
							  hours=12;
							  min=0;
							 }
							 Log.d(TAG, "reminds :id:"+id+" repeat:"+repeat+" time:"+time+" type :"+type+" text:"+text+"status"+status);
							 // The repeat string is stored reversed, so "1000000" becomes
							 // "0000001", which matches the order RemindNotesAdapter reads. Status
							 // "1" becomes 1 and any other value becomes 0.
							 RemindNotesData mRemindNotesData = new RemindNotesData(Integer.parseInt(id),ConverCloudReminerToLocal(type),text,hours, min,(new StringBuffer(repeat).reverse().toString()),status.equals("1")?1:0);
							 dbService.saveRemindNotesData(mRemindNotesData);
							}
						}
					}
					// Every success branch other than type 9 therefore returns 0, whatever state
					// it set.
					if(!"9".equals(busi)) state=0;
				}else{
					// Failures default to 1, and only the listed result-code and request-type
					// pairs return the code itself as the status.
					state=1;
					if("7782".equals(resultCode)&&"4".equals(busi)){
						// For code 7782 on request type 4, the reply also carries the mail
						// address, which is saved as OTHER_BINDEMAIL_ITEM.
						String data = jsonObj.getString("data");
						JSONObject json = JSONObjectInstrumentation.init(data);
						String bind_email=json.getString("mail");
						state=7782;
						ConfigHelper.setSharePref(context, "setting", "OTHER_BINDEMAIL_ITEM", bind_email);
					}else if("7795".equals(resultCode)&&"4".equals(busi)){//检查邮箱是否已经绑定
						state=7795;
					}else if("7784".equals(resultCode)&&"5".equals(busi)){//发送重置密码邮件
						state=7784;
					}else if("7789".equals(resultCode)&&"18".equals(busi)){//用户增加设备失败
						state=7789;
					}
				}
			}else{//请求不成功，原样返回
				state=respondStatus;
			}
			return state;

		} catch (JSONException e) {
			Log.i(TAG, "---------jasonException----");
			// Any JSON field missing or of the wrong type lands here, shows the same dialog as a
			// malformed body and returns 2345.
			int state=2345;
			handler.post(new Runnable() {
				public void run() {
					DialogUtil.commonDialog(context, context.getString(R.string.app_name), context.getString(R.string.InvalidNetWork));
				}
			});
			return state;
		}
		
	}
	/**
	 * Transform cloud reminder types to local types
	 * @param CloudType
	 * @return local type
	 */
	private int ConverCloudReminerToLocal(String CloudType){
		// endsWith is called on the literal, so the cloud type matches when it is a suffix of that
		// literal and the first match wins. The full eight-character values map one-to-one to 1–5,
		// but a short value such as "1" returns 2, because "00000011" is tested before "00000001".
		// Anything unmatched returns 6.
		if ("00000010".endsWith(CloudType)) return 1;
		if ("00000011".endsWith(CloudType)) return 2;
		if ("00000000".endsWith(CloudType)) return 3;
		if ("00000001".endsWith(CloudType)) return 4;
		if ("00000100".endsWith(CloudType)) return 5;
		return 6;
	}
	
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
