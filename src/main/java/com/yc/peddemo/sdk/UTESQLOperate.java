/*
 * Stores and reads pedometer data (steps, sleep, heart rate, blood pressure, swimming) in SQLite,
 * using one writable database opened in the constructor. Per-day data goes into tables named by a
 * prefix plus a yyyyMMdd date, such as step_table_, sleep_table_, rate_table_ and blood_pressure_.
 * Day totals go into shared tables keyed by a date column, such as step_total_table,
 * sleep_total_table and swim_total_table. Most writers create the table if it is missing, query
 * for an existing key, then either insert or update. Sleep is kept as 15-minute records, and a
 * night joins the evening (after 18:00) of one date with the morning of the next. The day-rollover
 * methods copy the running step counters from SharedPreferences into step_total_table and then
 * zero those counters.
 */
package com.yc.peddemo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.BPVOneDayInfo;
import com.yc.pedometer.info.RateDynamicHistoryInfo;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.RefreshInfo;
import com.yc.pedometer.info.SleepSegmentInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneHourInfo;
import com.yc.pedometer.info.SwimInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each method works on the shared database handle and commits each statement separately, with no
 * enclosing transaction, so a failure partway through leaves earlier writes in place.
 */
public class UTESQLOperate {


    private final String tag = "MySQLOperate";

    private Context context;

    private DatabaseHelper dbHelper;
    /**
     * Opened once in the constructor and reused by every method; no method here closes it.
     */
    private SQLiteDatabase database;

    /**
     * Scratch fields reused by querySleepInfo and queryOneHourStepSQL; each call replaces their
     * contents, so concurrent calls on one instance would overwrite each other.
     */
    private SleepSegmentInfo sleepSegment;

    private List<SleepSegmentInfo> sleepSegments;

    private StepOneHourInfo stepOneHourInfo;

    private List<StepOneHourInfo> stepOneHourList;

    /**
     * Rebuilt by each insertSleepTotal call; it holds that call's records and is used only to
     * count awake slots.
     */
    private List<SleepSegmentInfo> sleepRecordList;

    private SleepTimeInfo sleepTimeInfo;

    /**
     * Reassigned from the same preference file by every method that reads or resets the step
     * counters.
     */
    private SharedPreferences settingPreferences;

    /**
     * Both keys are zeroed at day rollover together with the step, distance and calories counters.
     */
    private final String KEY_UNFINISH_HOUR_STEP = "unfinish_hour_step";
    private final String KEY_UNFINISH_HOUR_VALUE = "unfinish_hour_value";


    /**
     * Results of the last querySleepInfo call; they survive between calls and are overwritten by
     * the next one.
     */
    private int sleepTotalTime;
    private int deepTime;
    private int lightTime;
    private int activeTime;
    private int awakeTime;
    private int firstTimePoint;
    private int lastTimePoint;

    /**
     * Parallel arrays filled by querySleepInfo, one entry per real sleep segment with the leading
     * placeholder left out.
     */
    private int[] segmentCounts;
    private int[] sleepStatuses;
    private int[] timePoints;
    private int[] durationTimes;


    /**
     * Zeroed by updateStepSQL but not by insertLastDayStepSQL.
     */
    private final String CURRENT_DAY_SAVED_STEP_COUNT = "current_day_saved_step_count";

    /**
     * Used as loop variables by querySleepInfo to hold the record being read.
     */
    private int currentTime;
    private int currentColor;

    public final String KEY_CHANGE_CURRENTTIME = "change_time";
    public final String KEY_CHANGE_COLOR = "change_color";

    private final String sleepDataName = "sleep_data";


    /**
     * Takes the writable database right away, so construction fails if the database cannot be
     * opened for writing.
     */
    public UTESQLOperate(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 获取当前系统的日期参数为  0 + n
     * 向后-1，日历会显示前一天的日期
     */
    private String getDateString(int num) {
        // Shifts today by num days and formats the result as yyyyMMdd; for example, num = -1 gives
        // yesterday, which then becomes the suffix of a per-day table name.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, num);
        date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateString = sdf.format(date);
        return dateString;
    }


    /**
     * Deletes every row of the given day's sleep table whose minute-of-day equals yesterday_time;
     * nothing happens when no row matches.
     */
    public void deleteNoSleepData(String yesterday_date, int yesterday_time) {
        // No try/catch, so a missing table makes this query throw to the caller.
        Cursor cursor = database.query("sleep_table_" + yesterday_date, null, "time=?", new String[]{String.valueOf(yesterday_time)}, null, null, null);
        boolean istExist = cursor.getCount() > 0;
        if (istExist) {
            for (int i = 0; i < cursor.getCount(); i++) {
                database.delete("sleep_table_" + yesterday_date, "time=?", new String[]{String.valueOf(yesterday_time)});
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Records one 15-minute sleep slot for today and then recomputes the stored night total that
     * the slot belongs to.
     */
    public void inserChange(int time, int color) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("color", color);
        // The insert runs before insertSleepTotal, so today's table must already exist
        // (updateSleepSQL creates it) for the recount to see the new slot; no duplicate check is
        // made, and the recount's GROUP BY time counts a repeated minute once.
        database.insert("sleep_table_" + getDateString(0), null, values);
        // 18:00 (minute 1080) separates the morning part from the evening part of a night
        if (time <= 18 * 60) {
            insertSleepTotal(getDateString(-1), getDateString(0), time);
        } else
            insertSleepTotal(getDateString(1), getDateString(0), time);
    }

    /**
     * Inserts a sleep slot for any date, creating that day's table first; a slot whose minute
     * already exists is skipped, so the first color stored for a minute is kept.
     */
    public void inserChangeCalendar(int time, int color, String date) {
        ContentValues values = new ContentValues();
        database.execSQL("create table if not exists sleep_table_" + date + "(id integer primary key," +
                "time integer," +
                "color integer " + ")");
        Cursor cursor = database.query("sleep_table_" + date, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        boolean isExist = cursor.getCount() > 0;
        // Only missing minutes are written, which makes replaying the same synced data harmless.
        if (!isExist) {
            values.put("time", time);
            values.put("color", color);
            database.insert("sleep_table_" + date, null, values);
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Inserts or overwrites a date's step, calories and distance totals in step_total_table;
     * spend_time is not stored.
     */
    public void inserOneDayOffLineAndBefore(String date, int step, float distance, int spend_time, int calories) {
        Cursor cursor = database.query("step_total_table", null, "date=?", new String[]{date}, null, null, null);
        boolean isExist = cursor.getCount() > 0;
        if (!isExist) {
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("step", step);
            values.put("calories", calories);
            values.put("distance", distance);
            settingPreferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);

            database.insert("step_total_table", "id", values);
        } else {
            // On update, the row's current sport_time is read and written back, so that column
            // keeps its stored value.
            cursor.moveToFirst();
            int sportCount = cursor.getInt(cursor.getColumnIndex("sport_time"));
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("step", step);
            values.put("calories", calories);
            values.put("distance", distance);
            values.put("sport_time", sportCount);
            database.update("step_total_table", values, "date=?", new String[]{date});

        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Saves the running counters from preferences as the total for date, then zeroes them and
     * makes sure today's hourly step table exists.
     */
    public void insertLastDayStepSQL(String date) {
        settingPreferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        ContentValues values = new ContentValues();
        values.put("date", date);
        // The counters are read before the reset below; running the reset first would store zeros.
        values.put("step", settingPreferences.getInt("steps", 0));
        values.put("calories", settingPreferences.getFloat("calories", 0));
        values.put("distance", settingPreferences.getFloat("distance", 0));

        Cursor cursor = database.query("step_total_table", null, "date=?", new String[]{date}, null, null, null);
        boolean istExist = cursor.getCount() > 0;
        // The cursor is only used for the existence check, so it is closed before the insert or
        // update.
        cursor.close();
        if (!istExist) {
            database.insert("step_total_table", "id", values);
        } else {
            database.update("step_total_table", values, "date=?", new String[]{date});
        }


        // pace and speed are zeroed here as well, while CURRENT_DAY_SAVED_STEP_COUNT is left
        // alone, unlike updateStepSQL.
        SharedPreferences.Editor editor = settingPreferences.edit();
        editor.putInt("steps", 0);
        editor.putInt("pace", 0);
        editor.putFloat("distance", 0);
        editor.putFloat("speed", 0);
        editor.putFloat("calories", 0);
        editor.putInt(KEY_UNFINISH_HOUR_STEP, 0);
        editor.putInt(KEY_UNFINISH_HOUR_VALUE, 0);
        editor.commit();


        // Always targets the real current date, whatever date was passed in.
        database.execSQL("create table if not exists step_table_" + getDateString(0) + "(id integer primary key," +
                "time integer," +
                "step integer " + ")");
    }

    /**
     * Upserts one hour's step count into the day table for calendar, keyed by time, and creates
     * the table first so the query cannot fail on a new day.
     */
    public void insertOneHourStep(int time, int step, String calendar) {

        Log.d("insertOneHourStep", "insertOneHourStep calendar =" + calendar + ",time =" + time + ",step =" + step);

        boolean isExist = false;
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("step", step);
        database.execSQL("create table if not exists step_table_" + calendar + "(id integer primary key," +
                "time integer," +
                "step integer " + ")");
        Cursor cursor = database.query("step_table_" + calendar, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        isExist = cursor.getCount() > 0;

        // Each time value keeps one row; a repeated report for the same hour replaces the step
        // count rather than adding to it.
        if (!isExist) {
            database.insert("step_table_" + calendar, "id", values);
        } else {
            database.update("step_table_" + calendar, values, "time=?", new String[]{String.valueOf(time)});
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * date2 is the day the slot was written to and date is the neighbouring day; the method counts
     * the night that contains the slot and saves its length in minutes to sleep_total_table.
     */
    public void insertSleepTotal(String date, String date2, int time) {
        // Both tables are created first so the queries below never fail on a day that has no sleep
        // data yet.
        database.execSQL("create table if not exists sleep_table_" + date2 + "(id integer primary key," +
                "time integer," +
                "color integer " + ")");
        database.execSQL("create table if not exists sleep_table_" + date + "(id integer primary key," +
                "time integer," +
                "color integer " + ")");
        Cursor cursor;
        Cursor cursor2;
        // For a morning slot (up to 18:00), the night is date2's morning plus date's evening, and
        // date here is the previous day.
        if (time <= 18 * 60) {
            // GROUP BY time collapses duplicate minutes, so a repeated slot counts once.
            cursor = database.query("sleep_table_" + date2, null, "time<=?", new String[]{String.valueOf(18 * 60)}, "time", null, "time");
            cursor2 = database.query("sleep_table_" + date, null, "time>?", new String[]{String.valueOf(18 * 60)}, "time", null, "time");

        } else {
            // For an evening slot the night is date2's evening plus date's morning, and date here
            // is the next day.
            cursor = database.query("sleep_table_" + date2, null, "time>?", new String[]{String.valueOf(18 * 60)}, "time", null, "time");
            cursor2 = database.query("sleep_table_" + date, null, "time<=?", new String[]{String.valueOf(18 * 60)}, "time", null, "time");
        }
        int count = cursor.getCount();
        int count2 = cursor2.getCount();
        sleepRecordList = new ArrayList<SleepSegmentInfo>();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    int time2 = cursor.getInt(cursor.getColumnIndex("time"));
                    int color2 = cursor.getInt(cursor.getColumnIndex("color"));
                    SleepSegmentInfo sleepSegment = new SleepSegmentInfo(time2, color2);
                    sleepRecordList.add(sleepSegment);
                    cursor.moveToNext();
                }
            }
        }
        if (count2 > 0) {
            if (cursor2.moveToFirst()) {
                for (int i = 0; i < count2; i++) {
                    int time2 = cursor2.getInt(cursor2.getColumnIndex("time"));
                    int color2 = cursor2.getInt(cursor2.getColumnIndex("color"));
                    SleepSegmentInfo sleepSegment = new SleepSegmentInfo(time2, color2);
                    sleepRecordList.add(sleepSegment);
                    cursor2.moveToNext();
                }
            }
        }
        // color 2 marks an awake slot; every record covers 15 minutes
        int count_awake = 0;
        for (int i = 0; i < sleepRecordList.size(); i++) {
            if (sleepRecordList.get(i).getColor() == 2) {
                count_awake++;
            }
        }
        int sleepMin;
        // Example: 12 grouped records with 3 of color 2 give 15 × (12 − 3) = 135 minutes.
        int count_sleep = cursor.getCount() + cursor2.getCount();
        // A night with no records, or with awake records only, stores 0 instead of a negative
        // value.
        if (count_sleep - count_awake > 0) {
            sleepMin = 15 * (count_sleep - count_awake);
        } else {
            sleepMin = 0;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (cursor2 != null)

        {
            cursor2.close();
        }

        ContentValues values = new ContentValues();
        // A morning slot's night is stored under date2, the day on which it ends.
        if (time <= 18 * 60) {
            values.put("date", date2);
            values.put("time", sleepMin);
            Cursor cursor3 = database.query("sleep_total_table", null, "date=?", new String[]{String.valueOf(date2)}, null, null, null);
            boolean isExist = cursor3.getCount() > 0;
            if (!isExist) {
                database.insert("sleep_total_table", "id", values);
            } else {
                database.update("sleep_total_table", values, "date=?", new String[]{String.valueOf(date2)});
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        } else {
            // An evening slot's night is stored under date, the next day, so each night has one
            // key: the date of its morning.
            values.put("date", date);
            values.put("time", sleepMin);

            Cursor cursor3 = database.query("sleep_total_table", null, "date=?", new String[]{String.valueOf(date)}, null, null, null);
            boolean isExist = cursor3.getCount() > 0;
            if (!isExist) {
                database.insert("sleep_total_table", "id", values);
            } else {
                database.update("sleep_total_table", values, "date=?", new String[]{String.valueOf(date)});
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        }

    }

    /**
     * Empties that day's blood-pressure table but keeps the table; the error from a missing table
     * is swallowed.
     */
    public void isDeleteBpTable(String calendar) {
        try {
            database.delete("blood_pressure_" + calendar, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the given day's sleep slots at or after startTime, for example from 18:00 (1080) to
     * drop an evening before it is synced again.
     */
    public void isDeleteLastDayDuskSleepData(String lastDayDate, int startTime) {
        Cursor cursor = null;
        try {
            cursor = database.query("sleep_table_" + lastDayDate, null, "time>=?", new String[]{String.valueOf(startTime)}, null, null, null);
            boolean isExist = cursor.getCount() > 0;
            if (isExist) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // One delete with time>=? removes all matching rows; the loop repeats it once
                    // for each row the cursor counted.
                    database.delete("sleep_table_" + lastDayDate, "time>=?", new String[]{String.valueOf(startTime)});
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }

    }


    /**
     * Empties that day's heart-rate table; a missing table is ignored.
     */
    public void isDeleteRateTable(String calendar) {
        try {
            database.delete("rate_table_" + calendar, null, null);
        } catch (Exception e) {
        }

    }

    /**
     * Deletes the refresh rows and clears the refresh counters in preferences.
     */
    public void isDeleteRefreshTable() {
        // Both preference counters are zeroed only after the delete succeeds, because a throw
        // skips the rest of the try block.
        settingPreferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        try {
            database.delete("refresh_table", null, null);
            SharedPreferences.Editor editor = settingPreferences.edit();
            editor.putInt("last_refresh_step", 0);
            editor.putInt("last_refresh_phone_minute", 0);
            editor.commit();
            Log.d("refreshUi","isDeleteRefreshTable");
        } catch (Exception e) {
        }

    }

    /**
     * Empties that day's sleep table and keeps its schema; the exception from a missing table is
     * swallowed.
     */
    public void isDeleteSleepTable(String calendar) {
        try {
            database.delete("sleep_table_" + calendar, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Empties that day's hourly step table; a missing table is ignored.
     */
    public void isDeleteTable(String calendar) {
        try {
            database.delete("step_table_" + calendar, null, null);
        } catch (Exception e) {
        }

    }

    /**
     * Reports whether the day's hourly step table has any row; a missing table makes the query
     * throw, which leaves the result false.
     */
    public boolean isExistHourStepTable(String calendar) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // The selection is the bare column id, so it matches rows whose id is non-zero, which
            // covers every row the inserts here create.
            cursor = database.query("step_table_" + calendar, null, "id", null, null, null, null);
            isExist = cursor.getCount() > 0;
            Log.e("mStepCount", "exist=" + cursor.getCount());
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }


    /**
     * Returns the day's blood-pressure readings in ascending time, one per distinct time; the list
     * is empty when the table is missing or empty.
     */
    public List queryBloodPressureOneDayInfo(String calendar) {

        Cursor cursor = null;
        boolean isExist = false;
        List<BPVOneDayInfo> list = new ArrayList<BPVOneDayInfo>();
        try {
            // GROUP BY time keeps one row for each minute, although saveBloodPressure already
            // upserts by time.
            cursor = database.query("blood_pressure_" + calendar, null, null, null, "time", null, "time asc");
            isExist = cursor.getCount() > 0;
        } catch (Exception e) {
        }
        if (isExist) {
            int count = cursor.getCount();
            Log.d(tag, "血压值个数=" + count);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    int time = cursor.getInt(cursor.getColumnIndex("time"));
                    int bpv_h = cursor.getInt(cursor.getColumnIndex("blood_pressure_value_high"));
                    int bpv_l = cursor.getInt(cursor.getColumnIndex("blood_pressure_value_low"));

                    BPVOneDayInfo bpvOneDayInfo = new BPVOneDayInfo(time, bpv_h, bpv_l);
                    Log.d(tag, "time=" + time + ",bpv_h=" + bpv_h + ",bpv_l=" + bpv_l);
                    list.add(bpvOneDayInfo);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns every dynamic-rate record for a date; a missing table leaves the cursor null and the
     * result empty.
     */
    public ArrayList queryDynamicRate(String date) {


        Cursor cursor = null;
        try {
            // The query has no ORDER BY, so the reverse walk below follows the order the cursor
            // returns the rows in.
            cursor = database.query("dynamic_rate_table", null, "date=?", new String[]{date}, null, null, null);
        } catch (Exception e) {
        }
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }

        ArrayList<RateDynamicHistoryInfo> list = new ArrayList<RateDynamicHistoryInfo>();

        // newest records first
        if (count != 0) {
            if (cursor.moveToLast()) {
                for (int i = 0; i < count; i++) {
                    RateDynamicHistoryInfo rateDynamicHistoryInfo = new RateDynamicHistoryInfo();
                    String date_db = cursor.getString(cursor.getColumnIndex("date"));
                    String current_time = cursor.getString(cursor.getColumnIndex("current_time"));
                    int current_rate = cursor.getInt(cursor.getColumnIndex("current_rate"));
                    int test_time = cursor.getInt(cursor.getColumnIndex("test_time"));
                    int average_rate = cursor.getInt(cursor.getColumnIndex("average_rate"));
                    int max_rate = cursor.getInt(cursor.getColumnIndex("max_rate"));
                    int min_rate = cursor.getInt(cursor.getColumnIndex("min_rate"));

                    rateDynamicHistoryInfo.setCalendar(date_db);
                    rateDynamicHistoryInfo.setTheTime(current_time);
                    rateDynamicHistoryInfo.setCurrentRate(current_rate);
                    rateDynamicHistoryInfo.setTestTime(test_time);
                    rateDynamicHistoryInfo.setAverageRate(average_rate);
                    rateDynamicHistoryInfo.setHighestRate(max_rate);
                    rateDynamicHistoryInfo.setLowestRate(min_rate);

                    list.add(rateDynamicHistoryInfo);

                    cursor.moveToPrevious();
                }
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        return list;

    }

    /**
     * Returns the day's hourly step rows sorted by time, or an empty list when the table is
     * missing or empty.
     */
    public List queryOneHourStepSQL(String calendar) {
        stepOneHourList = new ArrayList<StepOneHourInfo>();
        stepOneHourInfo = new StepOneHourInfo();
        Cursor cursor = null;
        boolean isExist = false;

        try {
            // GROUP BY time returns one row for each hour value.
            cursor = database.query("step_table_" + calendar, null, null, null, "time", null, "time");
            isExist = cursor.getCount() > 0;
        } catch (Exception e) {
        }
        if (isExist) {

            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    int time = cursor.getInt(cursor.getColumnIndex("time"));
                    int step = cursor.getInt(cursor.getColumnIndex("step"));
                    stepOneHourInfo = new StepOneHourInfo(time, step);
                    stepOneHourList.add(stepOneHourInfo);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return stepOneHourList;
    }

    /**
     * Returns at most the 7 latest heart-rate samples of the day in ascending time.
     */
    public List queryRateOneDayDetailInfo(String calendar) {
        List<RateOneDayInfo> list = new ArrayList<RateOneDayInfo>();
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = database.query("rate_table_" + calendar, null, null, null, "time", null, "time asc");
            isExist = cursor.getCount() > 0;
        } catch (Exception e) {
        }
        if (isExist) {
            int count = cursor.getCount();
            // only the last 7 records are returned
            if (count > 7) {
                // Example: 10 samples give count 3, so positions 3 through 9 are read, which are
                // the last seven.
                count = count - 7;
                if (cursor.moveToPosition(count)) {
                    for (int i = 0; i < 7; i++) {
                        int time = cursor.getInt(cursor.getColumnIndex("time"));
                        int rate = cursor.getInt(cursor.getColumnIndex("rate"));
                        RateOneDayInfo rateOneDayInfo = new RateOneDayInfo(time, rate);
                        list.add(rateOneDayInfo);
                        cursor.moveToNext();
                    }
                }

            } else {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < count; i++) {
                        int time = cursor.getInt(cursor.getColumnIndex("time"));
                        int rate = cursor.getInt(cursor.getColumnIndex("rate"));
                        RateOneDayInfo rateOneDayInfo = new RateOneDayInfo(time, rate);
                        list.add(rateOneDayInfo);
                        cursor.moveToNext();
                    }
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns minimum, integer average, maximum and latest heart rate for the day, or null when no
     * sample exists or the table is missing.
     */
    public RateOneDayInfo queryRateOneDayMainInfo(String calendar) {
        RateOneDayInfo rateOneDayInfo = null;
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = database.query("rate_table_" + calendar, null, null, null, "time", null, "time asc");
            isExist = cursor.getCount() > 0;
        } catch (Exception e) {
        }
        if (isExist) {
            int currently = 0;
            // min_rate starts at 1000 so the first sample replaces it, as long as samples stay at
            // or below 1000.
            int min_rate = 1000, average_rate = 0,
                    max_rate = 0,
                    time = 0, rate, sum = 0,
                    count = cursor.getCount();

            if (cursor.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    time = cursor.getInt(cursor.getColumnIndex("time"));
                    rate = cursor.getInt(cursor.getColumnIndex("rate"));
                    // Rows are in ascending time, so the last one read is the latest reading.
                    if (i == count - 1) {
                        currently = rate;
                    }
                    if (rate > max_rate) {
                        max_rate = rate;
                    }
                    if (rate <= min_rate) {
                        min_rate = rate;
                    }
                    sum += rate;
                    Log.d(tag, "取出time=" + time + ",rate=" + rate);
                    cursor.moveToNext();
                }
                // Integer division truncates; for example, 60, 80 and 71 give sum 211 and an
                // average of 70.
                average_rate = sum / count;
            }
            Log.i(tag, "rate sum=" + sum + ",verageRate=" + average_rate);
            rateOneDayInfo = new RateOneDayInfo(min_rate, average_rate, max_rate, currently);
        }

        if (cursor != null) {
            cursor.close();
        }

        return rateOneDayInfo;

    }

    /**
     * Creates refresh_table if needed, which is the only place in this class that does so, and
     * returns its rows with the newest refresh_current_minute first.
     */
    public List queryRefreshData() {
        List<RefreshInfo> refreshList = new ArrayList<RefreshInfo>();

        // saveRefreshData inserts into this table without creating it, so an insert made before
        // this runs returns -1 through SQLiteDatabase.insert.
        database.execSQL("create table if not exists refresh_table(" + "id integer primary key," +
                "refresh_last_minute integer," +
                "refresh_current_minute integer," +
                "refresh_minute_distance integer," +
                "refresh_steps_distance integer," +
                "distance integer," + "calories integer" + " )");

        Cursor cursor = null;
        cursor = database.query("refresh_table", null, null, null, null, null, "refresh_current_minute DESC");
        boolean isExist = cursor.getCount() > 0;
        if (isExist) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    int last_minute = cursor.getInt(cursor.getColumnIndex("refresh_last_minute"));
                    int current_minute = cursor.getInt(cursor.getColumnIndex("refresh_current_minute"));
                    int minute_distance = cursor.getInt(cursor.getColumnIndex("refresh_minute_distance"));
                    int steps_distance = cursor.getInt(cursor.getColumnIndex("refresh_steps_distance"));
                    float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                    int calories = cursor.getInt(cursor.getColumnIndex("calories"));

                    RefreshInfo refreshInfo = new RefreshInfo(last_minute, current_minute, minute_distance,
                            steps_distance, distance, calories);
                    refreshList.add(refreshInfo);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return refreshList;

    }


    /**
     * Returns the stored night length in minutes for the date; no row gives 0, and with several
     * rows the last one read wins.
     */
    public int querySleepDate(String SleepDate) {
        int sleepTime = 0;

        Cursor cursor = database.rawQuery("select * from sleep_total_table where date = ?", new String[]{String.valueOf(SleepDate)});

        boolean sleepDataExsit = cursor.getCount() > 0;

        if (sleepDataExsit) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    sleepTime = cursor.getInt(cursor.getColumnIndex("time"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return sleepTime;

    }


    /**
     * Combines the evening records of {@code date} (from 18:00 on) with the morning
     * records of {@code date2} (up to 18:00) into segments of equal sleep state.
     */
    public SleepTimeInfo querySleepInfo(String date, String date2) {
        // Evening records of date (from 18:00) are read first and then morning records of date2
        // (up to 18:00), merged into runs of equal color; each call builds new result objects.
        sleepSegments = new ArrayList<SleepSegmentInfo>();
        sleepTimeInfo = new SleepTimeInfo();
        Cursor cursor = null, cursor2 = null;
        boolean istExist = false;
        boolean istExist2 = false;
        try {
            // Both queries are grouped and ordered by time; if either table is missing, the
            // exception comes before the two flags are set, both stay false, and null is returned.
            cursor = database.query("sleep_table_" + date2, null, "time<=?", new String[]{String.valueOf(18 * 60)}, "time", null, "time");
            cursor2 = database.query("sleep_table_" + date, null, "time>=?", new String[]{String.valueOf(18 * 60)}, "time", null, "time");
            istExist = cursor.getCount() > 0;
            istExist2 = cursor2.getCount() > 0;
        } catch (Exception e) {
        }

        if (istExist || istExist2) {
            int count = cursor2.getCount() + cursor.getCount();
            // time and color start at -1 to stand for no earlier record, so the first record
            // always emits a placeholder segment (color -1, time -1, count 1): through the gap
            // branch, or through the color-change branch when its time is under 15.
            int i = 0, time = -1, runCount = 0, color = -1, nowTimeDiff = 0;
            if (istExist2) {
                while (cursor2.moveToNext()) {
                    i++;
                    currentTime = cursor2.getInt(cursor2.getColumnIndex("time"));
                    currentColor = cursor2.getInt(cursor2.getColumnIndex("color"));
                    // A jump of more than 15 minutes from the previous record ends the run; across
                    // midnight, for example 1425 followed by 0, the difference is negative, so
                    // evening and morning join as one run.
                    nowTimeDiff = currentTime - time > 15 ? 1 : 0;
                    runCount++;
                    if (nowTimeDiff == 0) {
                        // Example: light (1) at 1080, 1095 and 1110, then deep (0) at 1125; at
                        // 1125 runCount is 3, so a segment with color 1, time 1110 and count 3 is
                        // emitted, which covers the three 15-minute steps up to the change.
                        if (currentColor != color) {
                            sleepSegment = new SleepSegmentInfo(currentTime, currentColor, runCount);
                            sleepSegment.setColor(color);
                            sleepSegment.setTime(time);
                            sleepSegment.setCount(runCount);
                            sleepSegments.add(sleepSegment);
                            runCount = 0;
                        }
                    } else {
                        // After a gap, the previous run is closed with its own color and last
                        // time; the count includes the record after the gap.
                        sleepSegment = new SleepSegmentInfo(currentTime, currentColor, runCount);
                        sleepSegment.setColor(color);
                        sleepSegment.setTime(time);
                        sleepSegment.setCount(runCount);
                        sleepSegments.add(sleepSegment);
                        runCount = 0;
                    }
                    // i counts across both cursors, so this fires once, on the very last record.
                    // runCount + 1 is the size of that final run including this record. If the
                    // record just closed a run, it becomes a one-record segment.
                    if (i == count) {
                        sleepSegment = new SleepSegmentInfo(currentTime, currentColor, runCount);
                        sleepSegment.setColor(currentColor);
                        sleepSegment.setTime(currentTime);
                        sleepSegment.setCount(runCount + 1);
                        sleepSegments.add(sleepSegment);
                    }
                    // These carry into the morning loop, so the first morning record is compared
                    // with the last evening record.
                    time = currentTime;
                    color = currentColor;
                }
            }
            // The morning loop repeats the evening logic with the same i, time and color, so the
            // last-record check fires on the final morning record.
            if (istExist) {
                while (cursor.moveToNext()) {
                    i++;
                    currentTime = cursor.getInt(cursor.getColumnIndex("time"));
                    currentColor = cursor.getInt(cursor.getColumnIndex("color"));
                    nowTimeDiff = currentTime - time > 15 ? 1 : 0;
                    runCount++;
                    if (nowTimeDiff == 0) {
                        if (currentColor != color) {
                            sleepSegment = new SleepSegmentInfo(currentTime, currentColor, runCount);
                            sleepSegment.setColor(color);
                            sleepSegment.setTime(time);
                            sleepSegment.setCount(runCount);
                            sleepSegments.add(sleepSegment);
                            runCount = 0;
                        }
                    } else {
                        sleepSegment = new SleepSegmentInfo(currentTime, currentColor, runCount);
                        sleepSegment.setColor(color);
                        sleepSegment.setTime(time);
                        sleepSegment.setCount(runCount);
                        sleepSegments.add(sleepSegment);
                        runCount = 0;
                    }
                    if (i == count) {
                        // Continuing the example: if 1140 (deep) is the last record, runCount is 1
                        // here and the final segment gets color 0, time 1140 and count 2.
                        sleepSegment = new SleepSegmentInfo(currentTime, currentColor, runCount);
                        sleepSegment.setColor(currentColor);
                        sleepSegment.setTime(currentTime);
                        sleepSegment.setCount(runCount + 1);
                        sleepSegments.add(sleepSegment);
                    }
                    time = currentTime;
                    color = currentColor;
                }
            }
            // Each segment adds count × 15 minutes to its color: 0 is deep, 1 is light and 2 is
            // active; in the example that is 45 light and 30 deep.
            int deepSleepTime = 0, lightSleepTime = 0, activeSleepTime = 0;
            for (int j = 0; j < sleepSegments.size(); j++) {
                int sleepStatusType = sleepSegments.get(j).getColor();
                int seg_accumu_duringTimes;
                if (j == 0) {
                    // Index 0 is the placeholder with count 1, so subtracting one makes it add
                    // nothing.
                    seg_accumu_duringTimes = sleepSegments.get(j).getCount() - 1;
                } else {
                    seg_accumu_duringTimes = sleepSegments.get(j).getCount();
                }
                if (sleepStatusType == 0) {
                    deepSleepTime += seg_accumu_duringTimes * 15;
                } else if (sleepStatusType == 1) {
                    lightSleepTime += seg_accumu_duringTimes * 15;
                } else if (sleepStatusType == 2) {
                    activeSleepTime += seg_accumu_duringTimes * 15;
                }
            }
            deepTime = deepSleepTime;
            lightTime = lightSleepTime;
            activeTime = activeSleepTime;
            awakeTime = 0;
            // Index 0 is the placeholder, so index 1 is the first real segment; with no real
            // segment, both fields keep the previous call's values.
            if (sleepSegments.size() > 1) {
                firstTimePoint = sleepSegments.get(1).getTime();
                lastTimePoint = sleepSegments.get(sleepSegments.size() - 1).getTime();
            }
            if (sleepSegments.size() != 0) {
                // The arrays leave out the placeholder, so they have size − 1 entries; a segment
                // with count 3 becomes a 45-minute duration.
                durationTimes = new int[sleepSegments.size() - 1];
                sleepStatuses = new int[sleepSegments.size() - 1];
                segmentCounts = new int[sleepSegments.size() - 1];
                timePoints = new int[sleepSegments.size() - 1];
                for (int j = 1; j < sleepSegments.size(); j++) {
                    segmentCounts[j - 1] = sleepSegments.get(j).getCount();
                    durationTimes[j - 1] = segmentCounts[j - 1] * 15;
                    sleepStatuses[j - 1] = sleepSegments.get(j).getColor();
                    timePoints[j - 1] = sleepSegments.get(j).getTime();
                }
                // The total counts deep and light minutes only; color-2 minutes go separately into
                // active time.
                sleepTotalTime = deepTime + lightTime;
                sleepTimeInfo.setSleepTotalTime(sleepTotalTime);
                sleepTimeInfo.setDeepTime(deepTime);
                sleepTimeInfo.setLightTime(lightTime);
                sleepTimeInfo.setActiveTime(activeTime);
                sleepTimeInfo.setDurationTimeArray(durationTimes);
                sleepTimeInfo.setSleepStatueArray(sleepStatuses);
                sleepTimeInfo.setTimePointArray(timePoints);
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            // Neither part of the night has records, so there is nothing to build and the caller
            // gets null.
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (cursor2 != null) {
            cursor2.close();
        }
        return sleepTimeInfo;
    }

    /**
     * Returns the stored step total for the date, or 0 when no row exists; with several rows the
     * last one read wins.
     */
    public int queryStepDate(String stepDate) {
        int step = 0;

        Cursor cursor = database.rawQuery("select * from step_total_table where date = ?", new String[]{String.valueOf(stepDate)});

        boolean stepDataExsit = cursor.getCount() > 0;

        if (stepDataExsit) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    step = cursor.getInt(cursor.getColumnIndex("step"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return step;

    }

    /**
     * Builds a StepInfo from the date's step_total_table row, or returns null when none exists;
     * with several rows, the last one wins.
     */
    public StepInfo queryStepInfo(String date) {
        StepInfo stepInfo = null;
        int i = 0;
        String mystringdate = null;
        int sport_time = 0;
        int step = 0;
        int cal = 0;
        float dis = 0f;

        Cursor cursor = database.rawQuery("select * from step_total_table where date = ?", new String[]{String.valueOf(date)});
        boolean stepDataExsit = cursor.getCount() > 0;
        if (stepDataExsit) {
            if (cursor.moveToFirst()) {
                for (; i < cursor.getCount(); i++) {
                    mystringdate = cursor.getString(cursor.getColumnIndex("date"));
                    step = cursor.getInt(cursor.getColumnIndex("step"));
                    cal = cursor.getInt(cursor.getColumnIndex("calories"));
                    dis = cursor.getFloat(cursor.getColumnIndex("distance"));
                    sport_time = cursor.getInt(cursor.getColumnIndex("sport_time"));


                    stepInfo = new StepInfo(mystringdate, step, cal, dis, sport_time);

                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return stepInfo;
    }


    /**
     * Returns the swim total for the date, or null when no row exists or the table is missing.
     */
    public SwimInfo querySwimData(String date) {
        SwimInfo swimInfo = null;
        Cursor cursor = null;
        boolean isExist = false;
        String dateStr;
        int time = 0;
        int swimStrokeCount = 0;
        int calories = 0;

        try {
            cursor = database.rawQuery("select * from swim_total_table where date = ?", new String[]{String.valueOf(date)});
            isExist = cursor.getCount() > 0;
        } catch (Exception e) {
        }

        if (isExist) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    dateStr = cursor.getString(cursor.getColumnIndex("date"));
                    time = cursor.getInt(cursor.getColumnIndex("time"));
                    swimStrokeCount = cursor.getInt(cursor.getColumnIndex("swim_stroke_count"));
                    calories = cursor.getInt(cursor.getColumnIndex("calories"));

                    swimInfo = new SwimInfo(dateStr, time, swimStrokeCount, calories);

                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return swimInfo;
    }

    /**
     * Upserts one blood-pressure reading keyed by time in the day's table, creating the table
     * first.
     */
    public void saveBloodPressure(String calendar, int time, int bpv_h, int bpv_l)

    {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("blood_pressure_value_high", bpv_h);
        values.put("blood_pressure_value_low", bpv_l);

        database.execSQL("create table if not exists blood_pressure_" + calendar + "(id integer primary key," +
                "time integer," +
                "blood_pressure_value_high integer ," + "blood_pressure_value_low integer " + ")");
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = database.query("blood_pressure_" + calendar, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
            // If the query throws, isExist stays false and the reading is inserted.
            isExist = cursor.getCount() > 0;
        } catch (Exception e) {
        }

        if (!isExist) {
            database.insert("blood_pressure_" + calendar, "id", values);
        } else {
            database.update("blood_pressure_" + calendar, values, "time=?", new String[]{String.valueOf(time)});
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Creates dynamic_rate_table when needed and appends one measurement for the date.
     */
    public void saveDynamicRate(String date, String currentTime, int currentRate,int testTime, int averageRate,
                                int maxRate, int minRate) {

        database.execSQL("create table if not exists dynamic_rate_table(" +
                "id integer primary key," +
                "date TEXT ," +
                "current_time TEXT ," +
                "current_rate integer ," +
                "test_time integer ," +
                "average_rate integer ," + "max_rate integer ," +
                "min_rate integer " +
                ")");

        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("current_time", currentTime);
        values.put("current_rate", currentRate);
        values.put("test_time", testTime);
        values.put("average_rate", averageRate);
        values.put("max_rate", maxRate);
        values.put("min_rate", minRate);

        // No existence check is made, so each call adds a row; queryDynamicRate returns every one
        // of them.
        database.insert("dynamic_rate_table", "id", values);

    }

    /**
     * Upserts one heart-rate sample keyed by time in the day's table; a second sample at the same
     * time replaces the first.
     */
    public void saveRate(String date, int time, int rate) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("rate", rate);

        database.execSQL("create table if not exists rate_table_" + date + "(id integer primary key," +
                "time integer," +
                "rate integer " + ")");
        Cursor cursor = database.query("rate_table_" + date, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        boolean isExist = cursor.getCount() > 0;

        if (!isExist) {
            database.insert("rate_table_" + date, "id", values);
        } else {
            database.update("rate_table_" + date, values, "time=?", new String[]{String.valueOf(time)});
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Appends one refresh record; no key is checked, so repeated values produce repeated rows
     * until isDeleteRefreshTable clears the table.
     */
    public void saveRefreshData(int last_minute, int current_minute, int minute_distance,
                                int steps_distance, float distance, int calories) {
        ContentValues values = new ContentValues();


        values.put("refresh_last_minute", last_minute);
        values.put("refresh_current_minute", current_minute);
        values.put("refresh_minute_distance", minute_distance);
        values.put("refresh_steps_distance", steps_distance);
        values.put("distance", distance);
        values.put("calories", calories);

        database.insert("refresh_table", "id", values);
    }

    /**
     * Upserts the date's swim totals; swim_total_table is not created here, so a missing table
     * makes the query throw to the caller.
     */
    public void saveSwimData(String date, int time, int swimStrokeCount, int calories) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", time);
        values.put("swim_stroke_count", swimStrokeCount);
        values.put("calories", calories);

        Cursor cursor = database.query("swim_total_table", null, "date=?", new String[]{date}, null, null, null);
        boolean isExist = cursor.getCount() > 0;

        Log.d(tag, "calendar = " + date + ",time =" + time + ",swimStrokeCount =" + swimStrokeCount + ",calories =" + calories + ",result = " + isExist);

        if (!isExist) {
            database.insert("swim_total_table", "id", values);
        } else {
            database.update("swim_total_table", values, "date=?", new String[]{date});


        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Ensures today's heart-rate table exists so that later queries on it do not throw.
     */
    public void updateRateSQL() {
        database.execSQL("create table if not exists rate_table_" + getDateString(0) + "(id integer primary key," +
                "time integer," +
                "rate integer " + ")");
    }

    /**
     * Ensures today's sleep table exists; inserChange relies on it before adding the first slot of
     * the day.
     */
    public void updateSleepSQL() {
        database.execSQL("create table if not exists sleep_table_" + getDateString(0) + "(id integer primary key," +
                "time integer," +
                "color integer " + ")");
    }

    /**
     * Day-rollover step: saves the running counters as yesterday's total, zeroes them, and creates
     * today's hourly step table.
     */
    public void updateStepSQL() {

        settingPreferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        ContentValues values = new ContentValues();
        // The date is computed at call time, so a call made before midnight would file the
        // counters under the day before the intended one.
        values.put("date", (getDateString(-1)));
        values.put("step", settingPreferences.getInt("steps", 0));
        values.put("calories", settingPreferences.getFloat("calories", 0));
        values.put("distance", settingPreferences.getFloat("distance", 0));

        Cursor cursor = database.query("step_total_table", null, "date=?", new String[]{(getDateString(-1))}, null, null, null);
        boolean isExist = cursor.getCount() > 0;

        if (!isExist) {
            database.insert("step_total_table", "id", values);
        } else {
            database.update("step_total_table", values, "date=?", new String[]{(getDateString(-1))});
        }
        // The reset comes after the values are copied into values; in the other order, yesterday's
        // total would be stored as zero.
        SharedPreferences.Editor editor = settingPreferences.edit();
        editor.putInt("steps", 0);
        editor.putFloat("distance", 0);
        editor.putFloat("calories", 0);
        editor.putInt(KEY_UNFINISH_HOUR_STEP, 0);
        editor.putInt(KEY_UNFINISH_HOUR_VALUE, 0);
        editor.putInt(CURRENT_DAY_SAVED_STEP_COUNT, 0);
        editor.commit();


        // Creating today's table here lets insertOneHourStep and isExistHourStepTable work on the
        // new day straight away.
        database.execSQL("create table if not exists step_table_" + getDateString(0) + "(id integer primary key," +
                "time integer," +
                "step integer " + ")");

        if (cursor != null) {
            cursor.close();
        }
    }


}
