package com.yc.peddemo.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The day-record database. It makes the tables that hold one row per date; the per-day tables
 * (step_table_, sleep_table_, rate_table_, ...) are made by UTESQLOperate when first written.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pedometer.db";
    /**
     * Raising this runs onUpgrade, which is empty, so existing databases keep their old tables;
     * onCreate runs only on a fresh database.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /** One helper for the application; a new application (a new process) gets its own. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Holding the application context keeps a short-lived Activity passed in from being held
        // by the cached helper.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes a repeated create harmless; date holds the yyyyMMdd text that
        // CalendarUtils.getCalendar gives.
        db.execSQL("create table if not exists step_total_table(id integer primary key,"
                + "date text," + "step integer," + "calories integer,"
                + "distance float," + "sport_time integer" + ")");
        db.execSQL("create table if not exists sleep_total_table(id integer primary key,"
                + "date text," + "time integer" + ")");
        db.execSQL("create table if not exists swim_total_table(id integer primary key,"
                + "date text," + "time integer," + "swim_stroke_count integer,"
                + "calories integer" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
