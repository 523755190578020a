/*
 * Drives EUExSelviRia as a page would, under Robolectric: a resumed Activity hosts it, an
 * EBrowserView subclass records each script it loads in page, and shadow Bluetooth objects play
 * the band. Each test starts from open(), seeds data through UTESQLOperate or the SettingSP
 * preferences, connects when a band is needed, then idles the main looper so posted answers arrive
 * before the assertions. Commands to the band are read from log lines tagged WriteCommandToBLE.
 * Day rollover is checked by rewriting the stored day markers between clean() and a new load().
 */
package com.SelviRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yc.peddemo.sdk.UTESQLOperate;
import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.StepInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

/** The plug-in's jobs, called as a page calls them, with the band played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class EUExSelviRiaTest {
    /**
     * The one band address that connect() and the reconnect checks use.
     */
    private static final String BAND = "C0:1A:2B:3C:4D:5E";
    /**
     * Computed once when the class loads, in the yyyyMMdd form that names the store's day tables.
     */
    private static final String TODAY = CalendarUtils.getCalendar(0);
    private static final String YESTERDAY = CalendarUtils.getCalendar(-1);

    private Activity host;
    private BluetoothAdapter adapter;
    /**
     * Every script the plug-in loads, in order; tests check its size, read its last entry, or
     * clear it to drop earlier callbacks.
     */
    private final List<String> page = new ArrayList<>();
    private EUExSelviRia plugin;

    @Before
    public void open() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in checks this feature when it is built; without it, construction shows a
        // toast, as cleanOnAPhoneWithoutBle4_0ReleasesTheService shows.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on, openBlueBooth answers 1 at once instead of asking the host to
        // enable Bluetooth.
        shadowOf(adapter).setEnabled(true);
        plugin = load();
    }

    private EUExSelviRia load() {
        return new EUExSelviRia(host, new EBrowserView(host) {
            @Override
            public void loadUrl(String js) {
                page.add(js);
            }
        });
    }

    /**
     * The exact script expected for a callback: callback("onOpenBle", "1") gives
     * javascript:if(uexSelviRia.onOpenBle){uexSelviRia.onOpenBle('1');}, so JSON is compared as
     * text, key order included.
     */
    private static String callback(String name, String json) {
        return "javascript:if(uexSelviRia." + name + "){uexSelviRia." + name + "('" + json + "');}";
    }

    private String last() {
        // Throws IndexOutOfBoundsException when nothing was loaded, so an assertion on it also
        // fails when no callback came at all.
        return page.get(page.size() - 1);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; delayed work
        // such as the scan report needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] json(String json) {
        return new String[]{json};
    }

    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        // Keeps the logged command messages in the order they were written.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WriteCommandToBLE")) {
            sent.add(item.msg);
        }
        return sent;
    }

    private BluetoothDevice connect() throws Exception {
        BluetoothDevice band = adapter.getRemoteDevice(BAND);
        // Starts the connection by address; the shadow device then reports the link up with a
        // success status, and idle() delivers the onConnet answer.
        plugin.concentSelviRia(json("{\"address\":\"" + BAND + "\"}"));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return band;
    }

    private UTESQLOperate store() {
        return new UTESQLOperate(host);
    }

    private SharedPreferences settings() {
        return host.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    @Test
    public void openBlueBoothReportsOnOrAsksTheHostToEnable() {
        plugin.openBlueBooth(null);
        assertEquals(callback("onOpenBle", "1"), last());

        shadowOf(adapter).setEnabled(false);
        // With the adapter off, the plug-in asks the host to start the enable request for a result
        // instead of answering.
        plugin.openBlueBooth(null);
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // Request code 1: RESULT_OK answers 2, and RESULT_CANCELED answers 1, the same code as an
        // adapter already on.
        plugin.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(callback("onOpenBle", "2"), last());
        plugin.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(callback("onOpenBle", "1"), last());
    }

    private void scan(String... names) {
        // Starts the scan, then feeds each name, a null one included, to the one registered scan
        // callback from addresses 00:11:22:33:44:00, :01 and so on.
        plugin.ScanSelviRia(null);
        int i = 0;
        for (String name : names) {
            BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", i++));
            shadowOf(device).setName(name);
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        }
        // Nothing may reach the page at 2999 ms, and one more millisecond brings the report, so it
        // lands exactly 3000 ms after the scan starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(page.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    @Test
    public void scanReportsTheMH28BandsSeen() {
        // Only MH28 passes, so the report lists address :00; the Headset and the nameless device
        // are dropped.
        scan("MH28", "Headset", null);
        assertEquals(callback("onScanSelviRia", "[{\"bleName\":\"MH28\",\"bleAddress\":\"00:11:22:33:44:00\"}]"), last());
        // Within 500 ms after the report, the scan callback must be unregistered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanWithoutMH28ReportsZero() {
        scan("Headset");
        // With no match, the answer is the text 0 rather than an empty array.
        assertEquals(callback("onScanSelviRia", "0"), last());
    }

    @Test
    public void concentSelviRiaReportsTheConnection() throws Exception {
        plugin.concentSelviRia(json("{\"address\":\"not an address\"}"));
        assertTrue(page.isEmpty());
        connect();
        assertEquals(callback("onConnet", "1"), last());
    }

    @Test
    public void droppedBandReportsZeroAndReconnects() throws Exception {
        BluetoothDevice band = connect();
        // A drop answers 0, and a second GATT object on the device shows the plug-in tried to
        // reconnect.
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(callback("onConnet", "0"), last());
        assertEquals(2, shadowOf(band).getBluetoothGatts().size());
    }

    @Test
    public void commandBeforeConnectingShowsToastAndSendsNothing() throws Exception {
        // Each of these seven calls shows the not-connected toast once, so the count is 7; none
        // writes a command or answers the page.
        plugin.syncTime(null);
        plugin.setRemind(json("{\"open\":true,\"period_time\":60}"));
        plugin.setSelviRiaValue(json("{\"height\":170,\"weight\":60,\"goal\":8000}"));
        plugin.startSyncStep(null);
        plugin.startSyncSleep(null);
        plugin.startSyncRate(null);
        plugin.startRate(null);
        idle();
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(7, ShadowToast.shownToastCount());
        assertTrue(sent().isEmpty());
        assertTrue(page.isEmpty());
    }

    @Test
    public void callWithoutParamsGivesTheErrorCallback() throws Exception {
        // A null array and an empty array each fall to cbError, one script apiece.
        plugin.setAlam(null);
        plugin.getStepByDate(new String[0]);
        assertEquals(2, page.size());
        assertEquals("javascript:if(window.cbError){cbError(0,0,'error params!');}", last());
    }

    @Test
    public void syncTimeReportsOne() throws Exception {
        connect();
        plugin.syncTime(null);
        idle();
        assertEquals(callback("onSyncTime", "1"), last());
    }

    @Test
    public void setAlamSendsTheWeekMask() throws Exception {
        connect();
        // weekPeroid lists day bits joined by |: 1, 4 and 16 combine into the mask 21 in the
        // logged alarm command.
        plugin.setAlam(json("{\"whickClock\":2,\"open\":true,\"hour\":7,\"minute\":30,\"weekPeroid\":\"1|4|16\"}"));
        idle();
        assertTrue(sent().contains("sendToSetAlarmCommand clock=2 week=21 hour=7 minute=30 open=true"));
        assertEquals(callback("onSetAlarm", "1"), last());
    }

    @Test
    public void setRemindReportsOpenOrClosed() throws Exception {
        connect();
        // Open answers 1 and closed answers 2; the close command is logged with open=0 and the
        // same period of 60.
        plugin.setRemind(json("{\"open\":true,\"period_time\":60}"));
        idle();
        assertEquals(callback("OnSetRemind", "1"), last());
        plugin.setRemind(json("{\"open\":false,\"period_time\":60}"));
        idle();
        assertEquals(callback("OnSetRemind", "2"), last());
        assertTrue(sent().contains("sendSedentaryRemindCommand open=0 period=60"));
    }

    @Test
    public void setSelviRiaValueSendsTheUserData() throws Exception {
        connect();
        plugin.setSelviRiaValue(json("{\"height\":170,\"weight\":60,\"goal\":8000}"));
        idle();
        // The check uses startsWith because more fields follow; screenOff=5 is not in the JSON, so
        // the plug-in supplies it.
        assertTrue(sent().get(sent().size() - 1).startsWith("sendStepLenAndWeightToBLE height=170 weight=60 screenOff=5 goal=8000"));
        assertEquals(callback("OnSetHangValue", "1"), last());
    }

    @Test
    public void startSyncStepReportsTheBandsCounts() throws Exception {
        // The reported counts come from these preferences; calories stored as the float 150f come
        // back as the int 150.
        settings().edit().putInt("steps", 4321).putFloat("distance", 3.2f).putFloat("calories", 150f).commit();
        connect();
        plugin.startSyncStep(null);
        idle();
        assertEquals(callback("onSyncStep", "[{\"steps\":4321,\"calorie\":150,\"distance\":3.2}]"), last());
    }

    @Test
    public void syncAllDataReportsStepsThenSleep() throws Exception {
        connect();
        page.clear();
        plugin.SyncAllData(null);
        idle();
        // Exactly two answers come back, steps before sleep; with nothing stored, the steps are 0
        // and each sleep value is the text 0.
        assertEquals(2, page.size());
        assertTrue(page.get(0).contains("uexSelviRia.onSyncStep('[{\"steps\":0,"));
        assertEquals(callback("onSyncSleep", "[{\"sleep\":\"0\",\"sleepDeep\":\"0\",\"sleepLight\":\"0\",\"sleepAwake\":\"0\"}]"), page.get(1));
    }

    private void rates(String date, int... rates) {
        for (int i = 0; i < rates.length; i++) {
            // Rates land at times 600, 610, 620 and on, one step of 10 apart, in the order given.
            store().saveRate(date, 600 + i * 10, rates[i]);
        }
    }

    @Test
    public void startSyncRateAndStartRateReportTodaysRates() throws Exception {
        // Current is the last reading, 81; lowest is 70, highest 90, and average 80, the integer
        // part of 241 / 3. Both calls must give the same JSON.
        rates(TODAY, 70, 90, 81);
        connect();
        String today = "[{\"rate\":81,\"lowRate\":70,\"highRate\":90,\"verageRate\":80}]";
        plugin.startSyncRate(null);
        idle();
        assertEquals(callback("onSyncRate", today), last());
        plugin.startRate(null);
        idle();
        assertEquals(callback("onStartRate", today), last());
    }

    @Test
    public void getStepByDateReportsTotalsAndHourlySteps() throws Exception {
        store().inserOneDayOffLineAndBefore(YESTERDAY, 5000, 3.5f, 0, 200);
        // Hours are stored out of order, 540 before 480; the expected timeStep [2000, 3000] shows
        // the answer is ordered by time.
        store().insertOneHourStep(540, 3000, YESTERDAY);
        store().insertOneHourStep(480, 2000, YESTERDAY);
        plugin.getStepByDate(json("{\"date\":\"" + YESTERDAY + "\"}"));
        assertEquals(callback("OnGetStepDate", "{\"timeStep\":[2000,3000],\"steps\":5000,\"calorie\":200,\"distance\":3.5}"), last());
    }

    @Test
    public void getRateByDateReportsTheLastSevenRates() throws Exception {
        // Nine rates at times 600 to 680; only the last seven, 620 to 680 with rates 63 to 69, are
        // reported.
        rates(YESTERDAY, 61, 62, 63, 64, 65, 66, 67, 68, 69);
        plugin.getRateByDate(json("{\"date\":\"" + YESTERDAY + "\"}"));
        assertEquals(callback("onGetRateDate", "{\"time\":[620,630,640,650,660,670,680],\"rate\":[63,64,65,66,67,68,69]}"), last());
    }

    /** Last night: 23:00 and 23:15 light, 23:30 deep, 00:00 deep, 00:15 awake. */
    private void lastNight() {
        // Times are minutes of the day (1380 is 23:00, 1410 is 23:30), and the night runs on into
        // today's table at 0 and 15.
        store().inserChangeCalendar(1380, 1, YESTERDAY);
        store().inserChangeCalendar(1395, 1, YESTERDAY);
        store().inserChangeCalendar(1410, 0, YESTERDAY);
        store().inserChangeCalendar(0, 0, TODAY);
        store().inserChangeCalendar(15, 2, TODAY);
    }

    @Test
    public void startSyncSleepReportsLastNightOnce() throws Exception {
        lastNight();
        connect();
        plugin.startSyncSleep(null);
        idle();
        // The light value carries a space that the deep one lacks, and the assertion pins both
        // texts as written.
        assertEquals(callback("onSyncSleep", "[{\"sleep\":\"1.0\",\"sleepDeep\":\"0小时30分钟\",\"sleepLight\":\"0小时 30分钟\",\"sleepAwake\":\"1次\"}]"), last());
    }

    @Test
    public void getSleepByDateReportsThatNight() throws Exception {
        lastNight();
        // getSleepByDate takes the night's start date and today's date and answers the same night
        // in a shorter form: 0.30 for deep and light, and a bare 1 for the awake count.
        plugin.getSleepByDate(json("{\"date\":\"" + YESTERDAY + "\",\"Todaydate\":\"" + TODAY + "\"}"));
        assertEquals(callback("OnGetSleepDate", "[{\"sleep\":\"1.0\",\"sleepDeep\":\"0.30\",\"sleepLight\":\"0.30\",\"sleepAwake\":\"1\"}]"), last());
    }

    @Test
    public void cleanReleasesTheBand() throws Exception {
        BluetoothDevice band = connect();
        plugin.clean();
        // clean must close the GATT object that the connection opened.
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void cleanOnAPhoneWithoutBle4_0ReleasesTheService() {
        // With the feature off, construction shows the toast, and clean must still return with no
        // band connected.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        plugin = load();
        assertEquals("不支持蓝牙4.0", ShadowToast.getTextOfLatestToast());
        plugin.clean();
    }

    /** Threads started after the earlier ones that run BleSelviRia's RSSI loop, waiting up to 2 s for the expected count. */
    private static Set<Thread> rssiLoops(Set<Thread> earlier, int expected) throws InterruptedException {
        // Polls every 100 ms, at most 20 times, since the loop threads start and end apart from
        // the test's own steps; each try rebuilds the set, so it holds only threads alive at that
        // moment.
        Set<Thread> loops = new HashSet<>();
        for (int tries = 0; tries < 20; tries++) {
            Thread.sleep(100);
            loops.clear();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    // A thread matches if any frame belongs to a nested class of
                    // com.SelviRia.df.BleSelviRia; the set counts it once, however many frames
                    // match.
                    if (frame.getClassName().startsWith("com.SelviRia.df.BleSelviRia$") && !earlier.contains(thread.getKey())) {
                        loops.add(thread.getKey());
                    }
                }
            }
            // Returns early on the expected count; otherwise, after about 2 s, it returns the last
            // count for the caller's assertion to report.
            if (loops.size() == expected) {
                break;
            }
        }
        return loops;
    }

    @Test
    public void oneRssiLoopRunsAcrossReconnectsAndCleanEndsIt() throws Exception {
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        BluetoothDevice band = connect();
        assertEquals(1, rssiLoops(earlier, 1).size());
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        // A drop followed by a reconnect must keep one loop rather than start a second.
        assertEquals(1, rssiLoops(earlier, 1).size());
        plugin.clean();
        assertEquals(0, rssiLoops(earlier, 0).size());
    }

    /**
     * The day-of-year number n days from today, the form stored under last_day_number.
     */
    private static int dayOfYear(int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** Closes the plug-in, moves its stored day back n days and opens it again with the day's totals. */
    private void reopenAfter(int n) {
        plugin.clean();
        // clean has saved today's day number and date as the stored day markers.
        assertEquals(dayOfYear(0), settings().getInt("last_day_number", 0));
        assertEquals(TODAY, settings().getString("last_day_calendar", null));
        // Rewrites the markers as if the plug-in last ran n days ago, with that day's totals of
        // 6000 steps, distance 4.5 and 240 calories.
        settings().edit().putInt("last_day_number", dayOfYear(-n)).putString("last_day_calendar", CalendarUtils.getCalendar(-n))
                .putInt("steps", 6000).putFloat("distance", 4.5f).putFloat("calories", 240f).commit();
        plugin = load();
        idle();
        // The new plug-in has moved the totals into the store and reset the running steps to 0.
        assertEquals(0, settings().getInt("steps", -1));
    }

    @Test
    public void openingOnTheNextDayRollsTheTotalsOver() {
        reopenAfter(1);
        StepInfo yesterday = store().queryStepInfo(YESTERDAY);
        assertEquals(6000, yesterday.getStep());
        assertEquals(240, yesterday.getCalories());
    }

    @Test
    public void openingDaysLaterKeepsTheTotalsUnderTheLastDay() {
        reopenAfter(3);
        // Three days later, the totals stay under the last day's date and yesterday has no row, so
        // queryStepInfo gives null.
        assertEquals(6000, store().queryStepDate(CalendarUtils.getCalendar(-3)));
        assertNull(store().queryStepInfo(YESTERDAY));
    }
}
