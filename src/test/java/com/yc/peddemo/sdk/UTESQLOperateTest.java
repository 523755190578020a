/*
 * Checks UTESQLOperate against a Robolectric application context, one test per kind of record:
 * step totals, hourly steps, sleep segments, heart rates, dynamic rate history, blood pressure,
 * swim data and refresh snapshots. Each test writes through the store and reads the records back.
 * A helper counts the raw rows of a named table through DatabaseHelper. Another seeds the day's
 * running totals in the settings preferences, which some store methods move into the step table
 * and then zero. Most tests key records by the fixed days EVE and DAY. TODAY and YESTERDAY are
 * used where the store dates records by the clock.
 */
package com.yc.peddemo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.BPVOneDayInfo;
import com.yc.pedometer.info.RateDynamicHistoryInfo;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.RefreshInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneHourInfo;
import com.yc.pedometer.info.SwimInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day-record store, called as the app's code calls it. */
@RunWith(RobolectricTestRunner.class)
public class UTESQLOperateTest {
    /**
     * Day keys offset from today by CalendarUtils, computed once when the class loads.
     */
    private static final String TODAY = CalendarUtils.getCalendar(0);
    private static final String YESTERDAY = CalendarUtils.getCalendar(-1);
    private static final String EVE = "20261130";
    private static final String DAY = "20261201";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test at dayStepTotals writes through DatabaseHelper and the store then reads that value
     * back, so the store and rows() work on the same database.
     */
    private final UTESQLOperate store = new UTESQLOperate(context);

    private SharedPreferences settings() {
        return context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    /**
     * The table name is pasted into the SQL, so callers pass a literal name such as "sleep_table_"
     * plus a day key. The cursor is closed before its count is returned.
     */
    private static int rows(String table) {
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from " + table, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void runningTotals() {
        // commit writes synchronously, so the store sees these totals as soon as the next call
        // reads the preferences.
        settings().edit().putInt("steps", 7000).putFloat("distance", 5.5f).putFloat("calories", 300f).commit();
    }

    @Test
    public void dayStepTotals() {
        assertNull(store.queryStepInfo(DAY));
        assertEquals(0, store.queryStepDate(DAY));
        // The second insert for the same day replaces steps, distance and calories (1000 becomes
        // 2000). The sport_time of 45, set directly in SQL between the two inserts, survives, and
        // the day stays one row.
        store.inserOneDayOffLineAndBefore(DAY, 1000, 0.8f, 0, 40);
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .execSQL("update step_total_table set sport_time = 45 where date = ?", new Object[]{DAY});
        store.inserOneDayOffLineAndBefore(DAY, 2000, 1.6f, 0, 80);
        StepInfo day = store.queryStepInfo(DAY);
        assertEquals(2000, day.getStep());
        assertEquals(80, day.getCalories());
        assertEquals(1.6f, day.getDistance(), 0.001f);
        assertEquals(45, day.getSportTime());
        assertEquals(2000, store.queryStepDate(DAY));
        assertEquals(1, rows("step_total_table"));
    }

    @Test
    public void hourlySteps() {
        assertFalse(store.isExistHourStepTable(DAY));
        // Minutes of the day are keys. The second write at minute 600 replaces 300 with 350, and
        // the query sorts by time, so minute 540 comes first although it was written later.
        store.insertOneHourStep(600, 300, DAY);
        store.insertOneHourStep(540, 100, DAY);
        store.insertOneHourStep(600, 350, DAY);
        assertTrue(store.isExistHourStepTable(DAY));
        List<StepOneHourInfo> hours = store.queryOneHourStepSQL(DAY);
        assertEquals(2, hours.size());
        assertEquals(540, hours.get(0).getTime());
        assertEquals(100, hours.get(0).getStep());
        assertEquals(600, hours.get(1).getTime());
        assertEquals(350, hours.get(1).getStep());
    }

    @Test
    public void runningTotalsMoveIntoTheTable() {
        runningTotals();
        // insertLastDayStepSQL copies the 7000 running steps into DAY and zeroes steps and
        // calories in the preferences. updateStepSQL, below, does the same into YESTERDAY.
        store.insertLastDayStepSQL(DAY);
        assertEquals(7000, store.queryStepInfo(DAY).getStep());
        assertEquals(0, settings().getInt("steps", -1));
        assertEquals(0f, settings().getFloat("calories", -1), 0f);

        runningTotals();
        store.updateStepSQL();
        StepInfo yesterday = store.queryStepInfo(YESTERDAY);
        assertEquals(7000, yesterday.getStep());
        assertEquals(300, yesterday.getCalories());
        assertEquals(0f, settings().getFloat("distance", -1), 0f);
    }

    @Test
    public void nightTotalsSplitAtSixInTheEvening() {
        // inserChange takes no day. The record at minute 1380 of YESTERDAY opens the night that
        // today's totals are queried for.
        store.updateSleepSQL();
        store.inserChangeCalendar(1380, 1, YESTERDAY);
        store.inserChange(0, 0);
        store.inserChange(15, 2);
        store.inserChange(30, 1);
        assertEquals(45, store.querySleepDate(TODAY));
        // Minute 1200 is 20:00, past the six-in-the-evening split named by the test. It counts
        // toward tomorrow's night (15 minutes) and leaves today's 45 unchanged.
        store.inserChange(1200, 1);
        assertEquals(15, store.querySleepDate(CalendarUtils.getCalendar(1)));
        assertEquals(45, store.querySleepDate(TODAY));
        assertEquals(0, store.querySleepDate(DAY));
    }

    @Test
    public void nightSegmentsAndDeletes() {
        assertNull(store.querySleepInfo(EVE, DAY));
        // One hour from minute 1380 of EVE to minute 0 of DAY, queried with both day keys, with
        // two records at minute 1410. The store splits it into 30 light and 30 deep minutes.
        store.inserChangeCalendar(1380, 1, EVE);
        store.inserChangeCalendar(1395, 1, EVE);
        store.inserChangeCalendar(1410, 0, EVE);
        store.inserChangeCalendar(1410, 1, EVE);
        store.inserChangeCalendar(0, 0, DAY);
        SleepTimeInfo night = store.querySleepInfo(EVE, DAY);
        assertEquals(30, night.getLightTime());
        assertEquals(30, night.getDeepTime());
        assertEquals(60, night.getSleepTotalTime());
        assertEquals(0, night.getAwakeCount());

        // Only the 1380 row of EVE is expected to survive, so rows from minute 1395 on are the
        // ones dropped. Each day has its own sleep_table_ followed by the day key.
        store.isDeleteLastDayDuskSleepData(EVE, 1395);
        assertEquals(1, rows("sleep_table_" + EVE));
        store.deleteNoSleepData(DAY, 0);
        assertEquals(0, rows("sleep_table_" + DAY));
    }

    @Test
    public void ratesOfADay() {
        assertNull(store.queryRateOneDayMainInfo(DAY));
        store.saveRate(DAY, 700, 70);
        store.saveRate(DAY, 600, 72);
        store.saveRate(DAY, 650, 99);
        // This replaces the 99 at minute 650, leaving 70, 72 and 60. The lowest is 60, the highest
        // 72 and the average 202/3, which gives 67. The current rate is 70, from the latest minute
        // (700), not from the last save.
        store.saveRate(DAY, 650, 60);
        RateOneDayInfo day = store.queryRateOneDayMainInfo(DAY);
        assertEquals(60, day.getLowestRate());
        assertEquals(67, day.getVerageRate());
        assertEquals(72, day.getHighestRate());
        assertEquals(70, day.getCurrentRate());
        List<RateOneDayInfo> rates = store.queryRateOneDayDetailInfo(DAY);
        assertEquals(3, rates.size());
        assertEquals(600, rates.get(0).getTime());
        assertEquals(60, rates.get(1).getRate());
    }

    @Test
    public void dynamicRateHistoryNewestFirst() {
        assertTrue(store.queryDynamicRate(DAY).isEmpty());
        store.saveDynamicRate(DAY, "08:00", 80, 10, 75, 90, 60);
        store.saveDynamicRate(DAY, "09:00", 85, 20, 78, 95, 62);
        // An EVE row, which the DAY query must leave out. The history comes back newest first, so
        // "09:00" leads.
        store.saveDynamicRate(EVE, "10:00", 88, 30, 80, 99, 65);
        List<RateDynamicHistoryInfo> history = store.queryDynamicRate(DAY);
        assertEquals(2, history.size());
        RateDynamicHistoryInfo newest = history.get(0);
        assertEquals("09:00", newest.getTheTime());
        assertEquals(85, newest.getCurrentRate());
        assertEquals(20, newest.getTestTime());
        assertEquals(78, newest.getAverageRate());
        assertEquals(95, newest.getHighestRate());
        assertEquals(62, newest.getLowestRate());
    }

    @Test
    public void bloodPressure() {
        assertTrue(store.queryBloodPressureOneDayInfo(DAY).isEmpty());
        store.saveBloodPressure(DAY, 600, 130, 85);
        store.saveBloodPressure(DAY, 540, 120, 80);
        // Replaces the 130/85 reading at minute 600. Readings return in ascending minute order,
        // 540 first.
        store.saveBloodPressure(DAY, 600, 125, 82);
        List<BPVOneDayInfo> day = store.queryBloodPressureOneDayInfo(DAY);
        assertEquals(2, day.size());
        assertEquals(540, day.get(0).getTime());
        assertEquals(125, day.get(1).getHighBloodPressure());
        assertEquals(82, day.get(1).getLowBloodPressure());
        store.isDeleteBpTable(DAY);
        assertTrue(store.queryBloodPressureOneDayInfo(DAY).isEmpty());
    }

    @Test
    public void swimOneRowADay() {
        assertNull(store.querySwimData(DAY));
        store.saveSwimData(DAY, 30, 500, 200);
        // A second save for the same day overwrites time, strokes and calories. The table keeps
        // one row.
        store.saveSwimData(DAY, 45, 800, 300);
        SwimInfo swim = store.querySwimData(DAY);
        assertEquals(45, swim.getTime());
        assertEquals(800, swim.getSwimStrokeCount());
        assertEquals(300, swim.getCalories());
        assertEquals(1, rows("swim_total_table"));
    }

    @Test
    public void refreshDataNewestFirstAndDeleted() {
        assertTrue(store.queryRefreshData().isEmpty());
        store.saveRefreshData(600, 610, 10, 200, 0.15f, 8);
        // The second argument is the minute the list sorts on, newest first (620 before 610). The
        // queries take no day.
        store.saveRefreshData(610, 620, 10, 300, 0.25f, 12);
        List<RefreshInfo> refreshes = store.queryRefreshData();
        assertEquals(2, refreshes.size());
        assertEquals(620, refreshes.get(0).getCurrentMinute());
        assertEquals(300, refreshes.get(0).getStepsDistance());
        assertEquals(0.25f, refreshes.get(0).getDistance(), 0.001f);

        // After updateStepSQL and isDeleteRefreshTable, the test expects the snapshot table to be
        // empty and last_refresh_step to be back at 0.
        settings().edit().putInt("last_refresh_step", 500).commit();
        store.updateStepSQL();
        store.isDeleteRefreshTable();
        assertTrue(store.queryRefreshData().isEmpty());
        assertEquals(0, settings().getInt("last_refresh_step", -1));
    }
}
