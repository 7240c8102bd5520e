/*
 * Stores and reads the pedometer's SQLite data: hourly sport cache rows, raw sport and sleep
 * records, a sleep cache and reminder notes. Each method opens a database through dbOpenHelper,
 * does its work, with writes inside a transaction, and closes the database before returning, so no
 * connection is held between calls. Most methods are synchronized on the instance, so they run one
 * at a time. Range readers first compare the requested start date with the cached span held in
 * PublicData. When the start lies outside that span they start a download service, set result[0]
 * to DATA_NOT_IN_LOCAL and return null. The weekly and monthly sleep summaries call
 * getSleepDataList(Calendar) once per day and hand the records to DataService to total light and
 * deep sleep.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 这里面可以放与数据配置相关的操作，但是不作业务处理
 */
public class DBService {
    private static final String TAG = "DBService";
    /**
     * Set only by the Context constructor. Every data method opens its own database through it and
     * closes that database before it returns.
     */
    private DBOpenHelper dbOpenHelper;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Status codes written into result[0] by the range readers. DATA_IN_LOCAL means the requested
     * start lies in the cached span and rows were read. DATA_NOT_IN_LOCAL means a download was
     * started instead and null was returned.
     */
    public static final int DATA_IN_LOCAL = 1000;
    public static final int DATA_NOT_IN_LOCAL = 2000;
    /**
     * Used to start the download services, to read the weekday labels and to write the cache-range
     * preferences.
     */
    private Context mContext;

    public DBService(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
        this.mContext = context;
    }

    /**
     * Leaves dbOpenHelper and mContext null, so the first data call on an instance built this way
     * throws NullPointerException.
     */
    public DBService() {

    }

    /**************一键下载保存缓存数据***************/
    public synchronized void saveSportsCacheData(List<SportDataCache> mSportDataCacheList) {
        // Merges each incoming hourly entry into tb_sports_cache_data, keyed by its date and hour.
        // If a row already exists, the new steps, distance and calories are added to what it
        // holds; otherwise a new row is inserted. Example: a stored row with 100 steps for hour 9
        // and an incoming entry of 30 steps for the same date and hour leave 130 steps.
        int mid = 0;
        int mstep = 0, mCal = 0;
        float mDis = 0;
        // A null list does nothing and opens no database.
        if (mSportDataCacheList != null) {
            SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
            try {
                // One transaction covers the whole list, so on an exception none of the entries
                // are kept.
                db.beginTransaction();
                for (SportDataCache mSportDataCache : mSportDataCacheList) {

                    // This query runs inside the open transaction, so it also sees rows inserted
                    // earlier in this loop. Two entries with the same date and hour in one list
                    // therefore end up summed into a single row.
                    Cursor cursor = SQLiteInstrumentation.rawQuery(db, "select * from  tb_sports_cache_data"
                            + " where " + "cache_date" + "=" + String.valueOf(mSportDataCache.sportDataDate) + " and " +
                            "cache_hour" + "=" + mSportDataCache.sportDataHour,
                            null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Log.d(TAG, "mid,mstep,mDis,mCal" + mid + ",," + mstep + "," + mDis + "," + mCal);
                        // Column positions follow the insert below: 0 key, 1 date, 2 hour, 3
                        // steps, 4 distance, 5 calories.
                        mid = cursor.getInt(0);
                        mstep = cursor.getInt(3) + mSportDataCache.sportDataSteps;
                        mDis = cursor.getFloat(4) + mSportDataCache.sportDataDis;
                        mCal = cursor.getInt(5) + mSportDataCache.sportDataCal;
                        cursor.close();
                        Log.d(TAG, "atfer mid,mstep,mDis,mCal" + mid + ",," + mstep + "," + mDis + "," + mCal);
                        Object args[] = new Object[]{mstep, mDis, mCal, mid};
                        // Writes the summed totals back to the row found above, matched by its
                        // key.
                        SQLiteInstrumentation.execSQL(db, "update tb_sports_cache_data set cache_steps=?,cache_dis=?,cache_cal=? where cache_data_key_pk_id=?", args);
                        Log.d(TAG, "update a record success!");
                    } else {
                        cursor.close();
                        Object args[] = new Object[]{mSportDataCache.sportDataDate, mSportDataCache.sportDataHour, mSportDataCache.sportDataSteps, mSportDataCache.sportDataDis, mSportDataCache.sportDataCal};
                        // The leading null fills the key column, and the other five values follow
                        // the column positions read above.
                        SQLiteInstrumentation.execSQL(db, "insert  into tb_sports_cache_data values(null, ? , ? , ? ,? , ?)", args);
                        Log.d(TAG, "insert a record success! date: " + mSportDataCache);
                    }
                }

                db.setTransactionSuccessful();
                Log.d("data-cache","save list finish ,clean list!");

            } finally {
                // The list is cleared in finally, so the caller's list is emptied even when the
                // transaction rolled back. A caller that needs the entries after a failure has to
                // copy them first.
                db.endTransaction();
                // 清空已保存的这批数据，以便加入新批数据
                mSportDataCacheList.clear();
            }
            db.close();
        }
    }

    /**************所有保存缓存数据***************/
    public synchronized List<SportDataCache> getAllCacheData() {
        // Returns every cached hourly row with no date filter. An empty table gives an empty list.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,
                "select * from  tb_sports_cache_data",
                null);
        // Columns are read by name here, so these reads do not depend on column positions.
        List<SportDataCache> mDatas = new ArrayList<SportDataCache>();
        Log.d(TAG, "get all datarecord:" + cursor.getCount());
        while (cursor.moveToNext()) {
            int mid = cursor.getInt(cursor.getColumnIndex("cache_data_key_pk_id"));
            long sport_date = cursor.getLong((cursor.getColumnIndex("cache_date")));
            int sport_hour = cursor.getInt(cursor.getColumnIndex("cache_hour"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
            float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
            // The SportDataCache constructor takes calories before distance, the reverse of the
            // table's column order.
            SportDataCache mSportsData = new SportDataCache(sport_date, sport_hour, sport_steps, sport_cal, sport_dis);

            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    public synchronized List<SportDataCache> getCacheDataByHours3(String startDate, String endDate) {
        // Same query as getCacheDataByHours, but without the cached-span check. It never starts a
        // download and returns null only when a date string fails to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing in GMT makes each yyyy-MM-dd string mean midnight UTC whatever the device zone
        // is. The seconds value then goes through TimesrUtils.getUnixDate before it is compared
        // with cache_date.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long mStartDate, mEndDate;
        try {
            mStartDate = TimesrUtils.getUnixDate(sdf.parse(startDate).getTime() / 1000);
            mEndDate = TimesrUtils.getUnixDate(sdf.parse(endDate).getTime() / 1000);
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        Log.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql = "select * from  tb_sports_cache_data" +
                " where " + "cache_date" + " between " + mStartDate + " and " + mEndDate;
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql,null);
        List<SportDataCache> mDatas = new ArrayList<SportDataCache>();
        Log.d(TAG, "get all  datarecord By Hours:" + cursor.getCount());
        while (cursor.moveToNext()) {
            int mid = cursor.getInt(cursor.getColumnIndex("cache_data_key_pk_id"));
            long sport_date = cursor.getLong((cursor.getColumnIndex("cache_date")));
            int sport_hour = cursor.getInt(cursor.getColumnIndex("cache_hour"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
            float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
            SportDataCache mSportsData = new SportDataCache(sport_date, sport_hour, sport_steps, sport_cal, sport_dis);
            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /****************按小时读取本地缓存数据 根据时间1天*******************/
    public synchronized List<SportDataCache> getCacheDataByHours(String startDate, String endDate, int result[]) {
        // Reads hourly cache rows for a date range, but only after checking that the start lies in
        // the locally cached span. result must have at least one element to receive the status. If
        // either date fails to parse, null is returned and result[0] keeps whatever the caller put
        // there.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long mStartDate, mEndDate;
        try {
            mStartDate = TimesrUtils.getUnixDate(sdf.parse(startDate).getTime() / 1000);
            mEndDate = TimesrUtils.getUnixDate(sdf.parse(endDate).getTime() / 1000);
            //对比数据时间和本地数据时间
            Log.d(TAG, "date" + mStartDate + "  ," + "local date:" + PublicData.synSport_date_begin);
            // Local data is assumed only when a cache start is recorded (above 0) and the
            // requested start is not earlier than it. The end of the cached span is not checked.
            // Example: with synSport_date_begin at 0, every request is treated as not local and
            // triggers a download.
            if (mStartDate >= PublicData.synSport_date_begin && PublicData.synSport_date_begin > 0) {
                result[0] = DATA_IN_LOCAL;
            } else {
                result[0] = DATA_NOT_IN_LOCAL;

                // 触发下载数据
                Intent intent = new Intent(mContext, DownloadSportDataService.class);
                mContext.startService(intent);
                Log.d(TAG, "data not in local " + mStartDate + "  ," + "local date:" + PublicData.synSport_date_begin);
                return null;
            }
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        Log.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql = "select * from  tb_sports_cache_data" +
                " where " + "cache_date" + " between " + mStartDate + " and " + mEndDate;
        // Same between query as getCacheDataByHours3 once the span check has passed.
        Cursor cursor =SQLiteInstrumentation.rawQuery(db, sql,null);
        List<SportDataCache> mDatas = new ArrayList<SportDataCache>();
        Log.d(TAG, "get all  datarecord By Hours:" + cursor.getCount());
        while (cursor.moveToNext()) {
            int mid = cursor.getInt(cursor.getColumnIndex("cache_data_key_pk_id"));
            long sport_date = cursor.getLong((cursor.getColumnIndex("cache_date")));
            int sport_hour = cursor.getInt(cursor.getColumnIndex("cache_hour"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
            float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
            SportDataCache mSportsData = new SportDataCache(sport_date, sport_hour, sport_steps, sport_cal, sport_dis);
            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /****************按天读取本地缓存数据 根据时间一月*******************/
    public synchronized List<SportDataCache> getCacheDataByDay(String startDate, String endDate, int result[]) {
        // Same span check and download trigger as getCacheDataByHours, but the query collapses the
        // hours of each date into one total per date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long mStartDate, mEndDate;
        try {
            mStartDate = TimesrUtils.getUnixDate(sdf.parse(startDate).getTime() / 1000);
            mEndDate = TimesrUtils.getUnixDate(sdf.parse(endDate).getTime() / 1000);
            //对比数据时间和本地数据时间
            Log.d(TAG, "date" + mStartDate + "  ," + "local date:" + PublicData.synSport_date_begin);
            if (mStartDate >= PublicData.synSport_date_begin && PublicData.synSport_date_begin > 0) {
                result[0] = DATA_IN_LOCAL;
            } else {
                result[0] = DATA_NOT_IN_LOCAL;

                // 触发下载数据
                Intent intent = new Intent(mContext, DownloadSportDataService.class);
                mContext.startService(intent);
                Log.d(TAG, "data not in local " + mStartDate + "  ," + "local date:" + PublicData.synSport_date_begin);
                return null;
            }
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        Log.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // group by cache_date sums every hour of a date into one row. The aliases keep the
        // original column names, so the reads below work unchanged. Example: hour 8 with 100 steps
        // and hour 9 with 50 steps on one date come back as one row of 150 steps.
        String sql = "select "
                + "cache_date" + ",  sum(" + "cache_steps" + ") as " + "cache_steps"
                + "," + "sum(" + "cache_dis" + ") as " + "cache_dis"
                + " " + "," + "sum(" + "cache_cal" + ") as " + "cache_cal"
                + " from  tb_sports_cache_data"
                + " where "
                + "cache_date" + " between " + mStartDate + " and " + mEndDate
                + " group by cache_date ";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,sql,null);

        List<SportDataCache> mDatas = new ArrayList<SportDataCache>();
        while (cursor.moveToNext()) {
            long sport_date = cursor.getLong((cursor.getColumnIndex("cache_date")));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
            float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
            Log.d(TAG, "get all  datarecord By Day:" + "  day" + sport_date + ", sum step" + sport_steps);
            // Hour is set to 0 because each row now stands for a whole day.
            SportDataCache mSportsData = new SportDataCache(sport_date, 0, sport_steps, sport_cal, sport_dis);
            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /***********删除时间内的数据*****************/
    public synchronized void delSportsCacheData(String startDate, String endDate) {
        // Deletes every cache row whose cache_date lies in the inclusive range. A date that fails
        // to parse returns before the database is opened.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long mStartDate, mEndDate;
        try {
            mStartDate = TimesrUtils.getUnixDate(sdf.parse(startDate).getTime() / 1000);
            mEndDate = TimesrUtils.getUnixDate(sdf.parse(endDate).getTime() / 1000);
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return;
        }

        Log.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Log.d(TAG, "delete cache table data");
        try {
            db.beginTransaction();
            String sql="delete from  tb_sports_cache_data"+" where "+"cache_date"+" between " + mStartDate + " and " + mEndDate;
            SQLiteInstrumentation.execSQL(db,sql);

            db.setTransactionSuccessful();
            Log.d(TAG, "delete from  tb_sports_cache_data" + " where "
                    + "cache_date" + " between " + mStartDate + " and " + mEndDate);

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*******************删除时间内的数据并更新数据***********************/
    public synchronized void upDateSportsCacheData(List<SportDataCache> mSportDataCacheList, String startDate, String endDate) {
        // A null list skips both the delete and the save.
        if (mSportDataCacheList != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            long mStartDate, mEndDate;
            try {
                mStartDate = TimesrUtils.getUnixDate(sdf.parse(startDate).getTime() / 1000);
                mEndDate = TimesrUtils.getUnixDate(sdf.parse(endDate).getTime() / 1000);

            } catch (ParseException e) {
                Log.d(TAG, "parse date error");
                return;
            }
            Log.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
            SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
            Log.d(TAG, "delete cache table data");
            try {
                db.beginTransaction();
                // Clearing the range first means the summing merge in saveSportsCacheData finds no
                // old rows there. Entries dated inside the range therefore replace the old totals
                // instead of adding to them, while entries outside the range are still added to
                // what is stored.
                String sql="delete from  tb_sports_cache_data"+" where "+"cache_date"+" between " + mStartDate + " and " + mEndDate;
                SQLiteInstrumentation.execSQL(db,sql);

                db.setTransactionSuccessful();
                Log.d(TAG, "delete from  tb_sports_cache_data" + " where "
                        + "cache_date" + " between " + mStartDate + " and " + mEndDate);
            } finally {
                db.endTransaction();
            }
            // The delete commits and the database closes before the save starts, so the two steps
            // are separate transactions. If the save throws, the range stays deleted.
            db.close();
            Log.d(TAG, "now update data ......");
            // Calling the synchronized saveSportsCacheData from here works because Java monitors
            // are reentrant. That call opens its own database and empties mSportDataCacheList.
            saveSportsCacheData(mSportDataCacheList);
        }
    }

    public synchronized void saveSportsData(SportsData mSportsData) {
        // Appends one raw sport record in its own transaction. The leading null fills the key
        // column, and the five values follow in the order of args.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{mSportsData.sport_type, mSportsData.sport_time_stamp,
                    mSportsData.sport_steps, mSportsData.sport_energy, mSportsData.sport_cal};
            SQLiteInstrumentation.execSQL(db,"insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?)", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized void saveSportsDataList(List<SportsData> mSportsDataList) {
        // Writes the whole list in one transaction, so an exception on any element rolls back all
        // of them. A null list throws inside the try, after the transaction has begun, and finally
        // still ends the transaction.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SportsData mSportsData : mSportsDataList) {
                Object[] args = new Object[]{mSportsData.sport_type, mSportsData.sport_time_stamp,
                        mSportsData.sport_steps, mSportsData.sport_energy, mSportsData.sport_cal};
                SQLiteInstrumentation.execSQL(db,"insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?)", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized void deleteSportsData(int id) {
        // Removes one raw sport row by key. An id with no matching row deletes nothing.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db,"delete from tb_sports_data where sports_key_pk_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 删除全部运动数据
     */
    public synchronized void deleteSportsData() {
        // Empties tb_sports_data; the empty args array binds nothing.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db,"delete from tb_sports_data", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public List<SportsData> getSportsDataList() {
        // Unlike most methods here this one is not synchronized, so it can run while a
        // synchronized method works on the same instance. It returns at most the 500 rows with the
        // highest keys, highest first, each carrying its key for deleteSportsData(int).
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,
                "select * from  tb_sports_data ORDER BY sports_key_pk_id desc limit 500",
                null);
        List<SportsData> mDatas = new ArrayList<SportsData>();
        Log.d(TAG, ">>获取到的所有待上传的运动数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            SportsData mSportsData = new SportsData(pkid, sport_type, sport_time, sport_steps, sport_energy, sport_cal);
            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    public List<SportsData> getAllSportsDataList() {
        // Same reads as getSportsDataList() but without the 500-row limit, so the whole table is
        // loaded into memory.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,
                "select * from  tb_sports_data ORDER BY sports_key_pk_id desc ",
                null);
        List<SportsData> mDatas = new ArrayList<SportsData>();
        Log.d(TAG, ">>获取到的所有待上传的运动数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            SportsData mSportsData = new SportsData(pkid, sport_type, sport_time, sport_steps, sport_energy, sport_cal);
            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 获取用来显示的运动数据，传入日期
     *
     * @param cal
     * @return
     */
    public synchronized List<SportsData> getSportsDataList(Calendar cal) {
        // A null calendar leaves whereStr empty, so every row is returned. Otherwise the window
        // runs from the value getTimesMorning gives for cal up to, but not including, 86400
        // seconds later.
        String whereStr = "";
        if (cal != null) {
            int currentDayFirst = TimesrUtils.getTimesMorning(cal);
            whereStr = "where " + currentDayFirst + " <= sport_time_stamp AND sport_time_stamp < " + (currentDayFirst + 86400);
        }
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select * from  tb_sports_data " + whereStr + " ORDER BY sports_key_pk_id desc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql,null);
        List<SportsData> mDatas = new ArrayList<SportsData>();
        while (cursor.moveToNext()) {
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            // The key is neither read nor passed here, unlike in getSportsDataList().
            SportsData mSportsData = new SportsData(sport_type, sport_time, sport_steps, sport_energy, sport_cal);
            Logger.i(TAG,"getSportsDataList->mSportsData="+mSportsData);
            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 按天统计运动步数
     *
     * @param startDays
     * @param afterDays
     * @return
     */
    public synchronized List<AllRecordData> getAllRecordDataList(int startDays, int afterDays) {
        // Builds one step total per day for afterDays consecutive days, oldest day first. The last
        // day ends at the night boundary of the date startDays days back.
        Logger.i(TAG, "getAllRecordDataList:startDays=" + startDays + " afterDays=" + afterDays);
        Calendar calendar = Calendar.getInstance();
        List<AllRecordData> mDatas = new ArrayList<AllRecordData>();
        String whereStr = "";
        AllRecordData mData;
        DateFormat sdf2 = new SimpleDateFormat("M/dd");
        // calendar is moved back startDays days before its night boundary is taken, so startDays 0
        // anchors the last window at today's boundary.
        calendar.add(Calendar.DATE, -startDays);

        int currentDayFirst = TimesrUtils.getTimesNight(calendar);
        for (int i = afterDays; i > 0; i--) {
            int temp = 0;
            // Window i covers the half-open range from currentDayFirst - 86400*i up to
            // currentDayFirst - 86400*(i-1). Example with afterDays 7: the first pass covers the
            // seventh day before currentDayFirst and the last pass the day ending at
            // currentDayFirst.
            whereStr = "where " + (currentDayFirst - 86400 * i) + " <= sport_time_stamp AND sport_time_stamp < " + (currentDayFirst - 86400 * (i-1));
            // Each pass opens and closes its own database, so afterDays days cost afterDays open
            // and close cycles.
            SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
            String sql="select sum(sport_steps) from  tb_sports_data " + whereStr + " ORDER BY sports_key_pk_id desc";
            Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql,null);
            // An aggregate sum yields a single row per query, so this loop reads one value; temp
            // is reset to 0 for each day.
            while (cursor.moveToNext()) {
                temp = cursor.getInt(0);
            }
            cursor.close();
            db.close();
            // The label is the window start formatted as M/dd, with seconds turned into
            // milliseconds. The 1000L makes the multiplication long, so it does not overflow int.
            mData = new AllRecordData(temp, sdf2.format(Long.valueOf((currentDayFirst - 86400 * i) * 1000L)));
            Logger.i(TAG,"getAllRecordDataList="+mData);
            mDatas.add(mData);
        }
        return mDatas;
    }


    public synchronized int getSportsDataCount() {
        // count(*) always returns exactly one row, so the first row is read without checking
        // moveToFirst.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select count( * ) from  tb_sports_data where 1=1";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    public synchronized int getSleepDataCount() {
        // Same single-row count as getSportsDataCount, over tb_sleep.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select count( * ) from  tb_sleep where 1=1";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,sql,null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    /*************************
     * 以下是关于睡眠的存储与获取方法
     *************************/
    public synchronized void saveSleepData(SleepData mData) {
        // Appends one sleep record as type plus timestamp, with the key column left null.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{mData.sleep_type, mData.sleep_time_stamp};
            SQLiteInstrumentation.execSQL(db,"insert or replace into tb_sleep values(null, ? , ? )", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized void saveSleepDataList(List<SleepData> mDataList) {
        // One transaction covers the whole list. A null list throws inside the try, and the
        // transaction ends without committing.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SleepData mData : mDataList) {
                Object[] args = new Object[]{mData.sleep_type, mData.sleep_time_stamp};
                SQLiteInstrumentation.execSQL(db, "insert or replace into tb_sleep values(null, ? , ? )", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 删除全部睡眠数据
     */
    public synchronized void deleteSleepData() {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db,"delete from tb_sleep", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 获取所有待上传的睡眠数据
     *
     * @return
     */
    public List<SleepData> getSleepDataList() {
        // Returns all sleep rows in key order. The table holds seconds, and the value is
        // multiplied by 1000 here, so every SleepData carries milliseconds. This method is not
        // synchronized.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select * from  tb_sleep ORDER BY sleep_key_pk_id asc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        List<SleepData> mDatas = new ArrayList<SleepData>();
        Log.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp")) * 1000;
            SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 按ID删除睡眠数据
     *
     * @param id
     */
    public synchronized void deleteSleepData(int id) {
        // Deletes one sleep row by the key that getSleepDataList() puts into each SleepData.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db,"delete from tb_sleep where sleep_key_pk_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 获取用来显示的睡眠数据，传入日期
     *
     * @param cal
     * @return
     */
    public synchronized List<SleepData> getSleepDataList(Calendar cal) {
        // Builds one day's sleep timeline from two queries on the same open database. The first
        // finds the latest record at or before the day start, so the state in force at midnight is
        // known. The second returns every record of the day in time order.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        List<SleepData> mDatas = new ArrayList<SleepData>();

        // ----------------------------------------------------------------获取凌晨00:00:00之前的一条数据
        String str = "select * from  tb_sleep where sleep_time_stamp <=" +
                TimesrUtils.getTimesMorning(cal) + " ORDER BY sleep_time_stamp DESC limit 0,1";
        Cursor cursor0 = SQLiteInstrumentation.rawQuery(db, str, null);
        Logger.i(TAG, "cursor0=" + str);
        Logger.i(TAG, "cursor0.count=" + cursor0.getCount());
        while (cursor0.moveToNext()) {
            int id = cursor0.getInt(cursor0.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor0.getInt(cursor0.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor0.getLong(cursor0.getColumnIndex("sleep_time_stamp")) * 1000;
            SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
            Logger.i(TAG,"getSleepDataList->mData0="+mData);
            mDatas.add(mData);
        }
        cursor0.close();

        // --------------------------------------------------------------获取凌晨00:00:00到第二天凌晨00:00:00的所有数据
        String whereStr = "";
        // A null cal drops this filter. The first query above uses getTimesMorning(cal) without
        // such a check.
        if (cal != null) {
            int currentDayFirst = TimesrUtils.getTimesMorning(cal);
            // A record exactly at the day start matches both this >= and the <= above, so it
            // appears twice. Example: for a day starting at S, records at S-600, S and S+3600 give
            // S, S, S+3600, because the record at S is also the newest one not after S.
            whereStr = "where " + currentDayFirst + " <= sleep_time_stamp AND sleep_time_stamp < " + (currentDayFirst + 86400);
        }
        String sql="select * from  tb_sleep " + whereStr + " ORDER BY sleep_time_stamp ASC";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql,null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            // Stored seconds become milliseconds, as in the first query.
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp")) * 1000;
            SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
            Logger.i(TAG, "getSleepDataList->mData=" + mData);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 显示一周的睡眠数据
     *
     * @param startDays
     * @param afterDays
     * @param firstDayOfWeek
     * @return
     */
    public synchronized List<AllSleepRecordData> getAllSleepRecordDataList(int startDays, int afterDays, Date firstDayOfWeek) {
        // Produces one entry per weekday of the week that contains firstDayOfWeek, Monday first.
        // Each entry holds the whole hours of light plus deep sleep and a localized weekday label.
        // A null date means the current week.
        Logger.i(TAG, ">>>getAllSleepRecordDataList:startDays=" + startDays + " afterDays=" + afterDays + "|date:" + firstDayOfWeek);
        Calendar calendar = Calendar.getInstance();
        List<AllSleepRecordData> mDatas = new ArrayList<AllSleepRecordData>();
        AllSleepRecordData mData;
        String week = "";

        if (firstDayOfWeek == null) {
            firstDayOfWeek = new Date();
        }
        DateFormat sdf2 = new SimpleDateFormat("M/dd");

        int currentDayFirst = TimesrUtils.getTimesNight(calendar);
        Calendar c = Calendar.getInstance();
        int hours = 0;
        int mins = 0;
        // Each pass sets Monday as the week start and resets to firstDayOfWeek before choosing the
        // weekday, so days resolve within the Monday to Sunday week. Example: if firstDayOfWeek is
        // a Wednesday, i 0 gives the Monday two days earlier and i 6 the Sunday four days later.
        // For i of 7 or more no branch matches, so c and week keep their Sunday values.
        for (int i = 0; i < afterDays; i++) {
            if (i == 0) {
                week = mContext.getString(R.string.reminder_mon);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (i == 1) {
                week = mContext.getString(R.string.reminder_tues);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            } else if (i == 2) {
                week = mContext.getString(R.string.reminder_wed);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            } else if (i == 3) {
                week = mContext.getString(R.string.reminder_thu);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            } else if (i == 4) {
                week = mContext.getString(R.string.reminder_fri);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            } else if (i == 5) {
                week = mContext.getString(R.string.reminder_sat);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else if (i == 6) {
                week = mContext.getString(R.string.reminder_sun);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }

            // getSleepDataList(c) supplies the carry-over record plus that day's records.
            // DataService groups them into sleep periods and totals light and deep sleep; the
            // totals are divided by 1000 and their sum by 3600, so they are handled as
            // milliseconds.
            List<SleepData> mSleepDataList = getSleepDataList(c);
            Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long temp = 0;
            long temp2 = 0;

            temp = (DataService.totalLightSleep(mMapOneDaySleepTime) / 1000);
            temp2 = (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000);
            // Only whole hours reach the record. Example: 16200 s light plus 10800 s deep makes
            // 27000 s, giving hours 7 and mins 30, and the entry stores 7.
            hours = (int) (temp + temp2) / 3600;
            mins = (int) (temp + temp2) / 60 % 60;
            String mHours = hours + "." + mins * 100 / 60;
            Log.d(TAG, ">>>>>>>>>>>>>>>>hours:" + hours + "|mins:" + mins);
            Log.d(TAG, ">>>>>>date:" + sdf2.format(c.getTime()));
            mData = new AllSleepRecordData(hours, week);
            Logger.i(TAG, "getAllSleepRecordDataList="+mData);
            mDatas.add(mData);
        }
        return mDatas;
    }

    /**
     * 显示一个月的睡眠数据
     *
     * @param startDays
     * @param afterDays
     * @param firstDayOfMonth
     * @return
     */
    public synchronized List<AllSleepRecordData> getAllMonthSleepRecordDataList(int startDays, int afterDays, Date firstDayOfMonth) {
        // Produces one entry for each day number from 1 to afterDays in the month of
        // firstDayOfMonth. Each entry holds the whole hours of light plus deep sleep and an empty
        // label. A null date means the current month.
        Logger.i(TAG, ">>>>getAllMonthSleepRecordDataList:startDays=" + startDays + " afterDays=" + afterDays + "|firstDayOfMonth:" + firstDayOfMonth);
        Calendar calendar = Calendar.getInstance();
        List<AllSleepRecordData> mDatas = new ArrayList<AllSleepRecordData>();
        AllSleepRecordData mData;
        if (firstDayOfMonth == null) {
            // 将 Calendar 的时间设为当月第一天
            calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
            firstDayOfMonth = calendar.getTime();
            Log.d(TAG, ">>>>>>>firstDayOfMonth:" + firstDayOfMonth);
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM");
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat sdf3 = new SimpleDateFormat("M/dd");
        // Only year and month are taken from firstDayOfMonth; the day part is rebuilt from i.
        String year_month = sdf.format(firstDayOfMonth);

        int hours = 0;
        int mins = 0;
        int currentDayFirst = TimesrUtils.getTimesNight(calendar);
        Calendar c = Calendar.getInstance();
        for (int i = 1; i <= afterDays; i++) {
            // Builds day strings without zero padding, which the yyyy-MM-dd pattern still parses.
            // SimpleDateFormat is lenient by default, so a day past the month's end, such as 31 in
            // a 30-day month, rolls over to the first day of the next month.
            String str = year_month + "-" + i;
            Date date;
            try {
                date = sdf2.parse(str);
                Log.i(TAG, ">>>>>>date" + i + ":" + date);
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure falls back to the current date, so that entry then reports
                // today's sleep.
                date = new Date();
            }
            c.setTime(date);
            List<SleepData> mSleepDataList = getSleepDataList(c);
            Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long temp = 0;
            long temp2 = 0;
            temp = (DataService.totalLightSleep(mMapOneDaySleepTime) / 1000);
            temp2 = (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000);
            // Hours are truncated as in getAllSleepRecordDataList, and list entry i-1 belongs to
            // day i.
            hours = (int) (temp + temp2) / 3600;
            mins = (int) (temp + temp2) / 60 % 60;
            String mHours = hours + "." + mins * 100 / 60;
            Log.d(TAG, ">>>>>>>>>>>>>>>>hours:" + hours + "|mins:" + mins);
            Log.d(TAG, ">>>>>>date:" + sdf3.format(c.getTime()));
            mData = new AllSleepRecordData(hours, "");
            Logger.i(TAG, "getAllSleepRecordDataList="+mData);
            mDatas.add(mData);
        }
        return mDatas;
    }

    /**
     * 保存界面上的提醒内容
     *
     * @param mRemindNotesData
     */

    public synchronized void saveRemindNotesData(RemindNotesData mRemindNotesData) {
        // A remind_id of -1 marks a new note, and the key column gets null. Any other id is
        // written into the key column, so insert or replace targets the note stored under that key
        // instead of adding another.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // The transaction begins before the branch, and each branch ends it in its own finally, so
        // exactly one endTransaction runs.
        db.beginTransaction();
        if (mRemindNotesData.remind_id == -1) {
            try {
                Object[] args = new Object[]{mRemindNotesData.remind_type, mRemindNotesData.remind_text,
                        mRemindNotesData.remind_time_hours, mRemindNotesData.remind_time_minutes,
                        mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok};
                SQLiteInstrumentation.execSQL(db,"insert or replace into tb_remind_notes values(null, ? , ? , ? ,? , ?, ?)", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            try {
                Object[] args = new Object[]{mRemindNotesData.remind_id, mRemindNotesData.remind_type, mRemindNotesData.remind_text,
                        mRemindNotesData.remind_time_hours, mRemindNotesData.remind_time_minutes,
                        mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok};
                SQLiteInstrumentation.execSQL(db ,"insert or replace into tb_remind_notes values(?, ? , ? , ? ,? , ?, ?)", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        db.close();
    }

    public synchronized List<RemindNotesData> getRemindNotesList() {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Notes come back newest first by descending key; remind_week is read as text, not as a
        // number.
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,
                "select * from  tb_remind_notes  ORDER BY remind_key_pk_id desc",
                null);
        List<RemindNotesData> mDatas = new ArrayList<RemindNotesData>();
        while (cursor.moveToNext()) {
            int remind_id = cursor.getInt(cursor.getColumnIndex("remind_key_pk_id"));
            int remind_type = cursor.getInt(cursor.getColumnIndex("remind_type"));
            String remind_text = cursor.getString(cursor.getColumnIndex("remind_text"));
            int remind_time_hours = cursor.getInt(cursor.getColumnIndex("remind_time_hours"));
            int remind_time_minutes = cursor.getInt(cursor.getColumnIndex("remind_time_minutes"));
            String remind_week = cursor.getString(cursor.getColumnIndex("remind_week"));
            int remind_set_ok = cursor.getInt(cursor.getColumnIndex("remind_set_ok"));

            RemindNotesData mData = new RemindNotesData(remind_id, remind_type, remind_text, remind_time_hours,
                    remind_time_minutes, remind_week, remind_set_ok);
            Logger.i(TAG,"getRemindNotesList->mData="+mData);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    public synchronized int findSameTimesID(int hours, int minutes, int outID) {
        // Looks for another note at the same hour and minute, leaving out the note whose key is
        // outID. It returns the first matching key, or -1 if there is none. Example: with notes 3
        // and 5 both at 7:30, asking for 7:30 with outID 3 returns 5.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String selectionArgs[] = {hours + "", minutes + "", outID + ""};
        String sql="select remind_key_pk_id from  tb_remind_notes where remind_time_hours=? AND remind_time_minutes=? AND remind_key_pk_id!=?";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql,selectionArgs);
        int x = -1;
        if (cursor.moveToFirst()) {
            x = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return x;
    }

    public synchronized int getRemindNotesCount() {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select count( * ) from  tb_remind_notes where 1=1";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,sql, null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    public synchronized void deleteRemindNotesTableData() {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db,"DELETE FROM tb_remind_notes ", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized void deleteRemindNoteByID(int id) {
        // Deletes the note whose key equals id; unknown ids delete nothing.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db,"DELETE FROM tb_remind_notes WHERE remind_key_pk_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized int getBookmark(int id) {
        // Returns column 0 of the sports row with key id, the column the inserts fill with null,
        // or 0 when no row matches.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String[] selectionArgs = {"" + id};
        String sql="select * from  tb_sports_data where sports_key_pk_id = ?";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql,selectionArgs);
        int x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return x;
    }

	/*****************************
     *      睡眠的一键下载存储
	 *****************************/
    public synchronized void saveSleepCacheDataList(List<SleepData> mDataList) {
        // Stores downloaded sleep records in tb_sleep_cache rather than tb_sleep, all in one
        // transaction. Timestamps are written as given, and the cache readers multiply them by
        // 1000, so they are expected in seconds.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SleepData mData : mDataList) {
                Log.d(TAG, "save sleep cache type:" + mData.sleep_type + mData);
                Object[] args = new Object[]{mData.sleep_type, mData.sleep_time_stamp};
                SQLiteInstrumentation.execSQL(db,"insert or replace into tb_sleep_cache values(null, ? , ? )", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 根据日期获取本地缓存数据
     *
     * @param startDate yyyy-MM-dd
     * @param endDate   yyyy-MM-dd
     * @return
     */
    public List<SleepData> getSleepCacheDataList(String startDate, String endDate, int result[]) {
        // This method is not synchronized. It checks the requested start against
        // PublicData.synSleep_date_begin the same way the sport readers use synSport_date_begin.
        // On a miss it starts DownloadSleepDataService and returns null with DATA_NOT_IN_LOCAL in
        // result[0].
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        long mStartDate, mEndDate;
        try {
            mStartDate = TimesrUtils.getUnixDate(sdf1.parse(startDate).getTime() / 1000);
            mEndDate = TimesrUtils.getUnixDate(sdf1.parse(endDate).getTime() / 1000);
            //对比数据时间和本地数据时间
            Log.d(TAG, "GetSleep date" + mStartDate + "  ," + "local date:" + PublicData.synSleep_date_begin);
            if (mStartDate >= PublicData.synSleep_date_begin && PublicData.synSleep_date_begin > 0) {
                result[0] = DATA_IN_LOCAL;
            } else {
                // 本地没有数据，触发下载
                result[0] = DATA_NOT_IN_LOCAL;
                Intent intent = new Intent(mContext, DownloadSleepDataService.class);
                intent.putExtra("GETTYPE", 1);
                mContext.startService(intent);
                Log.d(TAG, "sleep data not in local " + mStartDate + "  ," + "local date:" + PublicData.synSleep_date_begin);
                return null;
            }

        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        long startTime, endTime;
        try { // yyyy-MM-dd
            // The query below uses these raw epoch seconds, not the getUnixDate values used for
            // the span check, because it compares them with sleep_time_stamp.
            startTime = sdf1.parse(startDate).getTime() / 1000;
            endTime = sdf1.parse(endDate).getTime() / 1000;
        } catch (Exception e) {
            Log.d(TAG, "getSleepCacheDataList covert time Error");
            return null;
        }
        // Example: a start of S and an end of S+86400 give the inclusive window S to S+172799, two
        // full days.
        endTime = endTime + 86399;//0点的整秒数+一天的总秒数-1 既当天的23:59:59
        Log.d(TAG, "getSleepCacheDataList startTime,endTime:" + startTime + "," + endTime);

        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select * from  tb_sleep_cache" + " where  sleep_time_stamp between " + startTime + " and " + endTime
                + " ORDER BY sleep_time_stamp asc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        List<SleepData> mDatas = new ArrayList<SleepData>();
        Log.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp")) * 1000;
            SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 获取所有的睡眠缓存数据
     *
     * @return
     */
    public List<SleepData> getAllSleepCacheDataList() {
        // Reads the whole sleep cache oldest first, with timestamps turned into milliseconds; this
        // method is not synchronized.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        String sql="select * from  tb_sleep_cache" + " ORDER BY sleep_time_stamp asc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db,sql,
                null);
        List<SleepData> mDatas = new ArrayList<SleepData>();
        Log.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp")) * 1000;
            SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 清除所有的本地数据
     */
    public synchronized void delAllSportsCacheData() {
        // Empties the hourly sport cache, zeroes the BEGIN_SYNSPORTDATE and END_SYNSPORTDATE
        // preferences, then calls CommonUtil.refreshCacheRegion.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Log.d(TAG, "delete Sportcache table data");
        try {
            db.beginTransaction();
            SQLiteInstrumentation.execSQL(db,"delete from  tb_sports_cache_data ");
            db.setTransactionSuccessful();
            // 清空缓存时间段
            ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSPORTDATE", 0);
            ConfigHelper.setSharePref(mContext, "setting", "END_SYNSPORTDATE", 0);
            CommonUtil.refreshCacheRegion(mContext);
            Log.d(TAG, "delete from  tb_sports_cache_data all");

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 清除所有的本地睡眠数据
     */
    public synchronized void delAllSleepCacheData() {
        // Counterpart of delAllSportsCacheData for tb_sleep_cache and the BEGIN_SYNSLEEPDATE and
        // END_SYNSLEEPDATE preferences. getSleepCacheDataList treats a synSleep_date_begin of 0 as
        // nothing cached.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Log.d(TAG, "delete AllSleepCache data");
        try {
            db.beginTransaction();
            SQLiteInstrumentation.execSQL(db,"delete from  tb_sleep_cache ");
            db.setTransactionSuccessful();
            // 清空缓存时间段
            ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSLEEPDATE", 0);
            ConfigHelper.setSharePref(mContext, "setting", "END_SYNSLEEPDATE", 0);
            CommonUtil.refreshCacheRegion(mContext);
            Log.d(TAG, "delete from  AllSleepCache  all");

        } finally {
            db.endTransaction();
        }
        db.close();
    }
}
