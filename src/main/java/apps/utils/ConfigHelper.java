/*
 * Stores, reads and removes typed key-value settings in private-mode Android SharedPreferences
 * files, with each call naming the file and the key. The set methods choose the typed editor put
 * call from the value's exact runtime class, then commit synchronously. The get methods take one
 * of the DATA_ type codes to choose the typed getter and its fallback value. Readers return the
 * same per-type defaults whether the context is null or the key is absent, so a caller cannot tell
 * a stored default from a missing one.
 */
package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ConfigHelper.java <br>
 * Discription. This class is used to store key-value pairs in android system.<br>
 */
public class ConfigHelper {

	/**
	 * Type codes passed to the get methods; any other code makes them return null.
	 */
	public final static int DATA_STRING = 1;
	public final static int DATA_INT = 2;
	public final static int DATA_LONG = 3;
	public final static int DATA_BOOLEAN = 4;
	public final static int DATA_FLOAT = 5;
	private final static String TAG = "NMGConfigHelper";
	
	/**
	 * Reads the string under CURRENT_BIND_ID_ITEM in the setting file. Yields an empty string when
	 * the key is absent or the context is null, and null when the stored value is not a string,
	 * because that read failure is caught.
	 */
	public static String GetBind_DN(Context context){
		return (String) getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", DATA_STRING);
	}
	public static boolean setSharePref(Context context,String fileName,String configKey,Object configValue) {
		
		// Stays false for a null context, a null value or an unsupported value type, and nothing
		// is written in those cases.
		boolean ret = false;
		//检测参数合法性
		if(context==null ||  configValue == null)
			return ret;
		
		//获取shared Prefence
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		//获取编辑器
		SharedPreferences.Editor editor = preferences.edit();
		
		// Classes are compared exactly, so a Double or Short value matches no branch and reaches
		// the else.
		Logger.i(TAG, "configValue.getClass() = "+configValue.getClass() + "");
		//不同的类型，调用不同的方法
		if (configValue.getClass() == String.class) {
			Logger.i(TAG, "String.class");
			String tmp = (String) configValue;
			editor.putString(configKey, tmp);
		} else if (configValue.getClass() == Integer.class) {
			Integer tmp = (Integer) configValue;
			editor.putInt(configKey, tmp);
		} else if (configValue.getClass() == Boolean.class) {
			Boolean tmp = (Boolean) configValue;
			editor.putBoolean(configKey, tmp);
		} else if (configValue.getClass() == Long.class) {
			Logger.i(TAG, "Long.class");
			Long tmp = (Long) configValue;
			editor.putLong(configKey, tmp);
		} else if (configValue.getClass() == Float.class) {
			Float tmp = (Float) configValue;
			editor.putFloat(configKey, tmp);
		}
		else
		{
			return ret;
		}
		
		// commit writes to disk synchronously; its own boolean result is not used, so true is
		// returned once it has been called.
		editor.commit();
		ret = true;
		
		return ret;
	}
	
	
	/**
	 * 设置配置参数
	 */
	public static boolean setCommonSharePref(Context context,String fileName,String configKey,Object configValue) {
		
		// There is no null check here, so a null context or a null value throws
		// NullPointerException at the first call on it.
		boolean ret = true;
		
		
		//获取shared Prefence
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		//获取编辑器
		SharedPreferences.Editor editor = preferences.edit();
		
		Logger.i(TAG, "configValue.getClass() = "+configValue.getClass() + "");
		//不同的类型，调用不同的方法
		if (configValue.getClass() == String.class) {
			Logger.i(TAG, "String.class");
			String tmp = (String) configValue;
			editor.putString(configKey, tmp);
		} else if (configValue.getClass() == Integer.class) {
			Integer tmp = (Integer) configValue;
			editor.putInt(configKey, tmp);
		} else if (configValue.getClass() == Boolean.class) {
			Boolean tmp = (Boolean) configValue;
			editor.putBoolean(configKey, tmp);
		} else if (configValue.getClass() == Long.class) {
			Logger.i(TAG, "Long.class");
			Long tmp = (Long) configValue;
			editor.putLong(configKey, tmp);
		} else if (configValue.getClass() == Float.class) {
			Float tmp = (Float) configValue;
			editor.putFloat(configKey, tmp);
		}
		else
		{
			// Unsupported types return false before commit, leaving the file unchanged.
			return false;
		}
		
		editor.commit();
		
		return ret;
	}

	
	/**
	 * 删除指定的配置数据
	 * 
	 * @param context Android应用的上下文
	 * @param fileName 配置参数文件的名字
	 * @param configKey 配置参数的键值
	 * @return 参数写入成功则返回true,否则返回false.
	 */
	public static boolean delSharePref(Context context,String fileName, String configKey)
	{
		//获取shared Prefence
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		//获取编辑器
		SharedPreferences.Editor editor = preferences.edit();
		
		//删除指定的值
		editor.remove(configKey);
		
		//提交并返回结果
		return editor.commit();

	}
	
	/**
	 * 删除指定配置文件中的数据
	 * 
	 * @param context Android应用的上下文
	 * @param fileName 配置参数文件的名字
	 * @return 参数写入成功则返回true,否则返回false.
	 */
	public static boolean delSharePref(Context context,String fileName)
	{
		//获取shared Prefence
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		//获取编辑器
		SharedPreferences.Editor editor = preferences.edit();
		
		//删除文件中的所有值
		editor.clear();
	
		//提交并返回结果
		return editor.commit();
	}	
	
	
	public static Object getSharePref(Context context,String fileName, String configKey,  
			int dataType)
	{
		// Stays null for an unknown dataType, or when the read throws, for example a
		// ClassCastException because the key holds a value of another type.
		Object ret = null;
		
		if(context==null)
		{
			// With no context the per-type defaults are returned directly. These are the same
			// values the getters use for a missing key: empty string, -1, 0, false and 0.
			switch (dataType) {
			case DATA_STRING:
				ret = "";
				break;

			case DATA_INT:
				ret = -1;
				break;

			case DATA_LONG:
				ret = (long)0;
				break;

			case DATA_BOOLEAN:
				ret = false;
				break;

			case DATA_FLOAT:
				ret = (float)0;
				break;

			default:
				break;
			}
		}
		else
		{
			try {
				//获取shared Prefence
				SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
				switch (dataType) {
				case DATA_STRING:
					ret = preferences.getString(configKey,"");
					break;

				case DATA_INT:
					// -1 marks a missing int, so a stored -1 looks the same as an absent key.
					ret= preferences.getInt(configKey, -1);
					break;

				case DATA_LONG:
					ret= preferences.getLong(configKey, 0);
					break;

				case DATA_BOOLEAN:
					ret= preferences.getBoolean(configKey, false);
					break;

				case DATA_FLOAT:
					ret= preferences.getFloat(configKey, 0);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
		
		// Callers cast the result to the type that matches dataType; for example, DATA_LONG on a
		// missing key returns a Long 0.
		return ret;
	}
	
	
	/**
	 * 获取配置参数
	 * @param context Android应用的上下文
	 * @param fileName 配置参数文件的名字
	 * @param configKey 配置参数的键值
	 * @param dataType 配置数据的类型
	 * @return 返回读取到的配置数据,若不存在,将返回该类型的默认值
	 */
	public static Object getCommonSharePref(Context context,String fileName, String configKey,  
			int dataType)
	{
		// Same steps as getSharePref, with the same defaults, and null on an unknown type or a
		// failed read.
		Object ret = null;
		
		if(context==null)
		{
			switch (dataType) {
			case DATA_STRING:
				ret = "";
				break;

			case DATA_INT:
				ret = -1;
				break;

			case DATA_LONG:
				ret = (long)0;
				break;

			case DATA_BOOLEAN:
				ret = false;
				break;

			case DATA_FLOAT:
				ret = (float)0;
				break;

			default:
				break;
			}
		}
		else
		{
			try {
				//获取shared Prefence
				SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
				switch (dataType) {
				case DATA_STRING:
					ret = preferences.getString(configKey,"");
					break;

				case DATA_INT:
					ret= preferences.getInt(configKey, -1);
					break;

				case DATA_LONG:
					ret= preferences.getLong(configKey, 0);
					break;

				case DATA_BOOLEAN:
					ret= preferences.getBoolean(configKey, false);
					break;

				case DATA_FLOAT:
					ret= preferences.getFloat(configKey, 0);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
		
		return ret;
	}	
}
