/*
 * Defines the SQLite schema for the pedometer database and rebuilds it when the version changes.
 * It creates six tables: per-sample sport data, sleep records, reminders, daily totals, an hourly
 * sport cache and a sleep cache. Android's SQLiteOpenHelper calls onCreate when the database file
 * is new, and onUpgrade when the stored version is lower than DBVERSION. An upgrade drops every
 * table, losing all stored data. It then resets the saved sync date range and rebuilds the schema
 * through onCreate.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes every table.
	 */
	private static final int DBVERSION = 4;
	private String uid = "";

	private Context mcontext;

	public DBOpenHelper(Context context) {

		super(context, "pedometer_app.db", null, DBVERSION);

		this.mcontext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// / M: Add Save sport data item
		SQLiteInstrumentation.execSQL(db,
				"create table tb_sports_data ( sports_key_pk_id integer primary key autoincrement, sport_type int, "
						+ "sport_time_stamp long null unique, sport_steps int, sport_energy int, sport_cal int )");

		// The composite UNIQUE with ON CONFLICT REPLACE makes a second insert with the same
		// timestamp and type replace the earlier row instead of failing; tb_sports_data's unique
		// timestamp has no conflict clause, so a duplicate insert there fails.
		SQLiteInstrumentation.execSQL(db,
				"create table tb_sleep ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, "
						+ "sleep_time_stamp long null ,"
						+ " UNIQUE(sleep_time_stamp,sleep_type) on conflict replace  " + " )");

		/*
		 * 闹钟ID：自增 类型：健身提醒：久坐提醒:Type 提醒内容文字：如起来活动下。 提醒时间：小时（24小时） 提醒时间：分钟 提醒周期：星期代号 设置：是否打开设置
		 */
		SQLiteInstrumentation.execSQL(db,
				"create table tb_remind_notes ( remind_key_pk_id integer primary key autoincrement, remind_type int, "
						+ "remind_text varchar(20), remind_time_hours int ,"
						+ " remind_time_minutes int , remind_week varchar(7),"
						+ " remind_set_ok int )");

		/*
		 * 每天数据 date_time_stamp：2013-10-13 00:00 date_steps date_energy date_cal
		 * date_goal_energy：该天目标值
		 */
		SQLiteInstrumentation.execSQL(db,
				"create table tb_sports_every_date ( date_key_pk_id integer primary key autoincrement, date_time_stamp long null unique, "
						+ "date_steps int, date_energy int,"
						+ " date_cal int, date_goal_energy int " + " )");

		/*
		 * M：Add new table to save cache data
		 */
		SQLiteInstrumentation.execSQL(db,
				"create table tb_sports_cache_data ( cache_data_key_pk_id integer primary key autoincrement, cache_date long not null , "
						+ "cache_hour int not null , "
						+ "cache_steps int, cache_dis int, cache_cal int,"
						+ " UNIQUE(cache_date,cache_hour) on conflict replace  "
						+ " )");

		/*
		 * M:Add new table to save cache sleep data
		 */
		SQLiteInstrumentation.execSQL(db,
				"create table tb_sleep_cache ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, "
						+ "sleep_time_stamp long not null "
						+ " , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace  "
						+ " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("test-data", "need upgrade Database.........");
		// IF EXISTS keeps the upgrade from failing when an older schema lacks one of these tables.
		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS tb_sports_data ");

		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS tb_sleep ");

		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS tb_remind_notes ");

		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS tb_sports_every_date ");
		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS tb_sports_cache_data ");
		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS tb_sleep_cache ");
		// The sync range refers to data just deleted, so both the stored preferences and the
		// in-memory copies in PublicData are set to -1 to stay in step.
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE", -1);
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "END_SYNSPORTDATE", -1);
		PublicData.synSport_date_begin = -1L;
		PublicData.synSport_date_end = -1L;
		// This runs only after all drops, so the create statements never meet an existing table.
		onCreate(db);

	}

}
