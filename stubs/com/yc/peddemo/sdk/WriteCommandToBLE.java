/*
 * Stand-in for the band SDK's command writer. It logs each command it sends to the band, with its
 * values, and hands the band's answer back on the main thread the way the SDK does: as an
 * ICallback status, or as step, sleep or rate data to the DataProcessing listeners. The band's
 * data are the app's own: the day's running totals in the settings preferences and the rates
 * in the store.
 */
package com.yc.peddemo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.RateOneDayInfo;

public class WriteCommandToBLE {
    private static final String TAG = "WriteCommandToBLE";
    private static final int STEP_SYNC_OK = 2;
    private static final int TIME_SYNC_OK = 6;
    private static final int USER_DATA_OK = 8;
    private static final int RATE_SYNC_OK = 23;
    private static final int REMIND_OPEN_OK = 25;
    private static final int REMIND_CLOSE_OK = 26;
    /** Alarm clock n answers ALARM_OK + n. */
    private static final int ALARM_OK = 28;
    private static final int RATE_TEST_END = 1;

    private final Context context;
    private final BluetoothLeService service;
    private final DataProcessing dataProcessing;
    private final Handler band = new Handler(Looper.getMainLooper());

    WriteCommandToBLE(Context context, BluetoothLeService service, DataProcessing dataProcessing) {
        this.context = context;
        this.service = service;
        this.dataProcessing = dataProcessing;
    }

    public static WriteCommandToBLE getInstance(Context context) {
        return BLEServiceOperate.getInstance(context).writeCommand;
    }

    private void answer(int status) {
        band.post(() -> service.callback.OnResult(true, status));
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    public void syncBLETime() {
        Log.i(TAG, "syncBLETime " + System.currentTimeMillis());
        answer(TIME_SYNC_OK);
    }

    public void sendToSetAlarmCommand(int whichClock, byte weekPeroid, int hour, int minute, boolean open) {
        Log.i(TAG, "sendToSetAlarmCommand clock=" + whichClock + " week=" + weekPeroid + " hour=" + hour
                + " minute=" + minute + " open=" + open);
        if (whichClock >= 1 && whichClock <= 3) {
            answer(ALARM_OK + whichClock);
        }
    }

    public void sendSedentaryRemindCommand(int open, int periodTime) {
        Log.i(TAG, "sendSedentaryRemindCommand open=" + open + " period=" + periodTime);
        answer(open == 1 ? REMIND_OPEN_OK : REMIND_CLOSE_OK);
    }

    public void sendStepLenAndWeightToBLE(int height, int weight, int screenOffTime, int stepGoal,
                                          boolean rateAlarmOpen, boolean raiseToWake, int highestRate) {
        Log.i(TAG, "sendStepLenAndWeightToBLE height=" + height + " weight=" + weight + " screenOff="
                + screenOffTime + " goal=" + stepGoal + " rateAlarm=" + rateAlarmOpen + " raiseToWake="
                + raiseToWake + " highestRate=" + highestRate);
        answer(USER_DATA_OK);
    }

    public void syncAllRateData() {
        Log.i(TAG, "syncAllRateData");
        answer(RATE_SYNC_OK);
    }

    /** The band's counts are the day's running totals. */
    public void syncAllStepData() {
        Log.i(TAG, "syncAllStepData");
        SharedPreferences settings = settings();
        int steps = settings.getInt("steps", 0);
        float distance = settings.getFloat("distance", 0);
        int calories = (int) settings.getFloat("calories", 0);
        band.post(() -> dataProcessing.stepListener.onStepChange(steps, distance, calories));
        answer(STEP_SYNC_OK);
    }

    public void syncAllSleepData() {
        Log.i(TAG, "syncAllSleepData");
        band.post(() -> dataProcessing.sleepListener.onSleepChange());
    }

    /** The test ends on the latest rate stored for today. */
    public void sendRateTestCommand(int command) {
        Log.i(TAG, "sendRateTestCommand " + command);
        RateOneDayInfo today = new UTESQLOperate(context).queryRateOneDayMainInfo(CalendarUtils.getCalendar(0));
        int rate = today == null ? 0 : today.getCurrentRate();
        band.post(() -> dataProcessing.rateListener.onRateChange(rate, RATE_TEST_END));
    }

    public void sendToQueryPasswardStatus() {
        Log.i(TAG, "sendToQueryPasswardStatus");
    }

    public void sendQQWeChatVibrationCommand(int times) {
        Log.i(TAG, "sendQQWeChatVibrationCommand " + times);
    }

    public void sendKeyWeatherForecast() {
        SharedPreferences settings = settings();
        Log.i(TAG, "sendKeyWeatherForecast today=" + settings.getString("todayWeather", null)
                + " now=" + settings.getString("todayCurrentTmp", null)
                + " max=" + settings.getString("todayTmpMax", null)
                + " min=" + settings.getString("todayTmpMin", null)
                + " pm25=" + settings.getString("todayPM25", null)
                + " aqi=" + settings.getString("todayAqi", null)
                + " tomorrow=" + settings.getString("tommorrowWeather", null)
                + " max=" + settings.getString("tommorrowTmpMax", null)
                + " min=" + settings.getString("tommorrowTmpMin", null));
    }
}
