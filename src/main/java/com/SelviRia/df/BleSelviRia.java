/*
 * Connects a script-driven web view to a Bluetooth wearable SDK that reports steps, sleep and
 * heart rate, and passes every result back to JavaScript as JSON. Public methods either send a
 * command through mWriteCommand when ble_connecte is set, or read stored data through mySQLOperate
 * and reply at once through callBackPluginJs. SDK callbacks (the three listeners, OnResult,
 * OnDataResult and OnServiceStatuslt) copy their data into fields and post codes to mHandler,
 * which updates the tv_* display values, the connection state and the accumulating lists before
 * calling JavaScript. The constructor leaves the SDK fields unset, so init must run before any
 * other method. The preferences in sp carry the last device address and the day markers from clean
 * to the JudgeNewDayWhenResume call in the next init.
 */
package com.SelviRia.df;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.SelviRia.data.BleRate;
import com.SelviRia.data.BleRateByDate;
import com.SelviRia.data.BleSleep;
import com.SelviRia.data.BleStep;
import com.SelviRia.data.BleStepByDate;
import com.google.gson.Gson;
import com.yc.peddemo.sdk.BLEServiceOperate;
import com.yc.peddemo.sdk.BluetoothLeService;
import com.yc.peddemo.sdk.DataProcessing;
import com.yc.peddemo.sdk.ICallback;
import com.yc.peddemo.sdk.RateChangeListener;
import com.yc.peddemo.sdk.ServiceStatusCallback;
import com.yc.peddemo.sdk.SleepChangeListener;
import com.yc.peddemo.sdk.StepChangeListener;
import com.yc.peddemo.sdk.UTESQLOperate;
import com.yc.peddemo.sdk.WriteCommandToBLE;
import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneHourInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class BleSelviRia extends EUExBase implements ICallback, ServiceStatusCallback {

    /**
     * Set in init and used to connect, to fetch the bound service and to unbind in clean.
     */
    private BLEServiceOperate mBLEServiceOperate;
    private DataProcessing mDataProcessing;
    /**
     * Obtained in init through getInstance; every command written to the band goes through this
     * object.
     */
    private WriteCommandToBLE mWriteCommand;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Created in init; reads step, sleep and rate records by date string and runs the day-rollover
     * updates.
     */
    private UTESQLOperate mySQLOperate;
    public int stepDistance = 0;                    // 存储两次步数变化之间的差值
    /**
     * mSteps, mDistance and mCalories are shared by the step listener, which stores live totals,
     * and queryStepByDate, which stores database totals; OnResult status 2 and getDateStep send
     * whichever values were written last.
     */
    public int mCalories = 0;
    public int mSteps = 0;
    public float mDistance = 0f;
    public int lastStepDistance = 0;                //  保存前一次stepDistance的值
    /**
     * Display values derived by the update methods and the queries; resetValues sets all of them
     * back to zero or "0".
     */
    public int tv_steps = 0;
    public float tv_distance = 0;
    public int tv_calorie = 0;
    /**
     * The sleep strings take a different form depending on the writer: querySleepInfoByDate writes
     * "hours.minutes" and querySleepInfo adds unit words.
     */
    public String tv_sleep = "0";
    public String tv_light = "0";
    public String tv_deep = "0";
    public String tv_awake = "0";
    public String sleep = "0";
    public String light = "0";
    public String deep = "0";
    public String awake = "0";
    /**
     * Holds the last live rate from the rate listener; the handler copies it into tv_rate, and it
     * reads 70 until the first rate event arrives.
     */
    public int tempRate = 70;
    public int tv_rate = 0;                     // 最近一次心率值
    public int tv_lowest_rate = 0;              // 最低心率值
    public int tv_verage_rate = 0;              // 平均心率值
    public int tv_highest_rate = 0;             // 最高心率值
    private boolean isFirstOpenAPK = false;         // 是否是第一次打开APK
    /**
     * These four markers are loaded from sp in JudgeNewDayWhenResume and written back in clean;
     * the initial values here are replaced on that load.
     */
    private int currentDay = 1;                     // 当前时间是在这一年的第几天
    private int lastDay = 0;                        // 上一次系统记录的一年中第几天
    private String currentDayString = "20101202";   // 当前的日期
    private String lastDayString = "20101201";      // 上一次记录的日期
    /**
     * Message codes for mHandler. OPEN_CHANNEL_OK_MSG and the others that have no case in
     * handleMessage fall to default and are dropped.
     */
    private static final int NEW_DAY_MSG = 3;
    private final int UPDATE_STEP_UI_MSG = 0;
    private final int UPDATE_SLEEP_UI_MSG = 1;
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int UPDATA_REAL_RATE_MSG = 20;
    private final int RATE_SYNC_FINISH_MSG = 21;
    private final int OPEN_CHANNEL_OK_MSG = 22;
    private final int CLOSE_CHANNEL_OK_MSG = 23;
    private final int TEST_CHANNEL_OK_MSG = 24;
    private final int OFFLINE_SWIM_SYNC_OK_MSG = 25;
    private final int UPDATA_REAL_BLOOD_PRESSURE_MSG = 29 ;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;
    private static final int SHOW_SET_PASSWORD_MSG = 26;
    private static final int SHOW_INPUT_PASSWORD_MSG = 27;
    private static final int SHOW_INPUT_PASSWORD_AGAIN_MSG = 28;
    private final int CONNECTED = 1;                // 连接成功状态
    private final int CONNECTING = 2;               // 正在连接状态
    private final int DISCONNECTED = 3;             // 断开连接状态
    private boolean setAlarm = false;               //  声明Alarm提醒控制
    private boolean setRemind = false;              //声明Setremind
    private boolean setHangRingValue = false;
    private Context mContext;
    /**
     * CURRENT_STATUS is set only by the connect and disconnect messages in mHandler; the shown
     * code never reads it.
     */
    private int CURRENT_STATUS = DISCONNECTED;  // 保存当前状态

    /**
     * Runs on whatever thread the SDK uses; it stores the totals in fields and posts
     * UPDATE_STEP_UI_MSG so that the display math runs on mHandler's thread.
     */
    private StepChangeListener mOnStepChangeListener = new StepChangeListener() {

        @Override
        public void onStepChange(int steps, float distance, int calories) {
             Log.d("onStepHandler","="+steps+",distance ="+distance+",calories ="+calories);
            mSteps = steps;
            mDistance = distance;
            mCalories = calories;
            mHandler.sendEmptyMessage(UPDATE_STEP_UI_MSG);

        }
    };

    /**
     * The sleep event carries no data, so the handler queries the database again when it receives
     * the message.
     */
    private SleepChangeListener mOnSleepChangeListener = new SleepChangeListener() {

        @Override
        public void onSleepChange() {
            mHandler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };

    /**
     * Rate and status go into fields before the post. If a second event arrives before the first
     * message is handled, the handler sees only the newer pair.
     */
    private RateChangeListener mOnRateListener = new RateChangeListener() {

        @Override
        public void onRateChange(int rate, int status) {
            tempRate = rate;
            tempStatus = status;
            Log.i("BluetoothLeService", "Rate_tempRate ="+tempRate);
            mHandler.sendEmptyMessage(UPDATA_REAL_RATE_MSG);
        }

    };

    /**
     * These lists grow through appends and are serialized whole into each callback; only the
     * matching start or sync method clears them.
     */
    private ArrayList<BleRate> mBleRates;
    private ArrayList<BleSleep> mBleSleeps;
    private ArrayList<BleStep> mBleSteps;
    private BleStepByDate mBleStepByDate;
    private BleRateByDate mBleRateByDate;
    /**
     * mTimeStep, mTime and mRate are replaced by new lists on every query, while mBleStepByDate
     * and mBleRateByDate are reused objects that receive them.
     */
    private ArrayList<Integer> mTimeStep;
    private ArrayList<Integer> mTime ;
    private ArrayList<Integer> mRate ;
    private boolean ble_connecte;
    private List<StepOneHourInfo> mStepOneHourInfo;
    private List<RateOneDayInfo> mDayRateOneDayInfo;
    /**
     * Only builds the containers, the Gson instance and the preferences; the SDK objects are left
     * for init.
     */
    public BleSelviRia(Context context, EBrowserView inParent) {
        super(context, inParent);

        mContext = context;
        mBleRates = new ArrayList<BleRate>();
        mBleSleeps = new ArrayList<BleSleep>();
        mBleSteps = new ArrayList<BleStep>();
        mBleStepByDate = new BleStepByDate();
        mBleRateByDate = new BleRateByDate();
        mGson = new Gson();

        // Private preferences named by GlobalVariable.SettingSP. This code uses the keys
        // last_connect_device_address, first_open_apk, last_day_number and last_day_calendar.
        sp = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    /**
     * Wires this object into the SDK as the service-status callback, operation callback and data
     * listener, then checks for a day change. The passed context replaces the one given to the
     * constructor.
     */
    public void init(Context context,BLEServiceOperate bleServiceOperate) {
        mContext = context;
        mBLEServiceOperate = bleServiceOperate;

        mBLEServiceOperate.setServiceStatusCallback(this);//蓝牙连接状态回调
        mySQLOperate = new UTESQLOperate(mContext);
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        // The service can still be null here if binding has not finished; OnServiceStatuslt status
        // 39 attaches the callback later in that case.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(this);    //蓝牙操作回调
        }

        mDataProcessing = DataProcessing.getInstance(mContext);
        mDataProcessing.setOnStepChangeListener(mOnStepChangeListener);// set step listener
        mDataProcessing.setOnSleepChangeListener(mOnSleepChangeListener);// set sleep listener
        mDataProcessing.setOnRateListener(mOnRateListener);// set rate listener

        mWriteCommand = WriteCommandToBLE.getInstance(mContext);
        // Runs last because the rollover path needs mySQLOperate, which is created above.
        JudgeNewDayWhenResume();
    }
    /**
     * ble_connecte records whether the connect call was accepted; DISCONNECT_MSG clears it and
     * CONNECTED_MSG sets it again. Every command method checks only this flag.
     */
    public boolean connect(String address) {
        // 建立连接
        boolean success = false;
        if (mBLEServiceOperate.connect(address)) {
            ble_connecte = true;
            // The address is written with commit, which is synchronous, so DISCONNECT_MSG can read
            // it back for the reconnect.
            sp.edit().putString("last_connect_device_address", address).commit();

            success = true;
        } else {
            ble_connecte = false;
            success = false;
        }

        return success;
    }
    /**
     * Clears the list first so the callback carries one entry, built from the compact
     * "hours.minutes" strings of querySleepInfoByDate for the given date range.
     */
    public void getDateSleep(String Beforedate,String TodayDate) {
        mBleSleeps.clear();
        querySleepInfoByDate(Beforedate, TodayDate);// query db sleep info
        BleSleep mBleSleep = new BleSleep();
        mBleSleep.setSleep(tv_sleep);
        mBleSleep.setSleepDeep(tv_deep);
        mBleSleep.setSleepLight(tv_light);
        mBleSleep.setSleepAwake(tv_awake);
        mBleSleeps.add(mBleSleep);
        callBackPluginJs("uexSelviRia.OnGetSleepDate",mGson.toJson(mBleSleeps));
    }

    /**
     * Overwrites mSteps, mDistance and mCalories with the stored totals for the date; a later step
     * event overwrites them again with live values.
     */
    public void getDateStep(String date){
        Log.i("getDateStep","getDateStep: " + date);
        queryStepByDate(date);
        queryStepHourByDate(date);
        mBleStepByDate.setSteps(mSteps);
        mBleStepByDate.setCalorie(mCalories);
        mBleStepByDate.setDistance(mDistance);
        mBleStepByDate.setTimeStep(mTimeStep);
        callBackPluginJs("uexSelviRia.OnGetStepDate",mGson.toJson(mBleStepByDate));
    }
    /**
     * The band's reply comes back through OnResult status 25 or 26.
     */
    public void setSetRemind(boolean Open,int period_time){
        if ( ble_connecte) {
            setSetRemindCommand(Open,period_time);

        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT) .show();
        }
    }
    /**
     * Status 29, 30 or 31 from the band is reported to JavaScript as onSetAlarm with 1.
     */
    public void setAlarm(int whichClock,byte weekPeroid,int hour,int minute,boolean Open){
        if ( ble_connecte) {
            setAlarmCommnand(whichClock, weekPeroid,hour, minute, Open);

        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT) .show();
        }
    }
    /**
     * height, Weight and Goal pass straight through; the remaining arguments are fixed values.
     */
    public void setSelviRia(int height, int Weight, int Goal ){
        if ( ble_connecte) {
            Log.i("setSelviRia","setSelviRia:Ture ");
            mWriteCommand.sendStepLenAndWeightToBLE(height, Weight,
                    5, Goal, true, true,150);
        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT) .show();
        }
    }
    /**
     * Completion comes back through OnResult status 6, which calls onSyncTime with 1.
     */
    public void syncTime(){
        if ( ble_connecte) {
            Log.i("syncTime","syncTime = "+true);
            // 同步时间
            mWriteCommand.syncBLETime();

        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Live readings come back through the rate listener; the handler appends an entry only when
     * the status is 1, so this clear starts a new series.
     */
    public void openStartRate(){
        if ( ble_connecte) {
            mBleRates.clear();
            Log.i("ble_connecte","ble_connecte ="+ble_connecte);
            mWriteCommand.sendRateTestCommand(2);
        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT) .show();
        }
    }
    /**
     * Completion arrives as OnResult status 23, which posts RATE_SYNC_FINISH_MSG.
     */
    public void openSyncRate(){
        if ( ble_connecte) {
            mBleRates.clear();
            Log.i("openSyncRate","openSyncRate ="+ble_connecte);
            mWriteCommand.syncAllRateData();
        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sleep data arrives later as sleep events, and the handler appends one summary per event to
     * the cleared list.
     */
    public void startSyncSleep() {
        if ( ble_connecte) {
            Log.i("startSyncSleep","startSyncSleep ="+ble_connecte);
            mBleSleeps.clear();
            mWriteCommand.syncAllSleepData();
        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT) .show();
        }
    }
    /**
     * Each OnResult status 2 that follows appends one snapshot of the current totals to the
     * cleared list.
     */
    public void startSyncStep() {
        Log.i("SyncStep","SyncStep start");
        if (ble_connecte) {
            mBleSteps.clear();

            Log.i("SyncStep","SyncStep=True");
            mWriteCommand.syncAllStepData();
        } else {
            Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_SHORT) .show();
        }

    }
    private SharedPreferences sp;
    private Thread mRssiThread;
    /**
     * mlastStepValue holds the raw step count seen by the previous updateSteps call and starts at
     * 0.
     */
    public int mlastStepValue;
    public int tempStatus;
    /**
     * One Gson instance is shared by every callback.
     */
    Gson mGson;
    /**
     * Fills the tv_* sleep fields in the compact form. For example, deepTime 135 gives 2 hours 15
     * minutes, so the result is "2.15". Minutes are not padded, so 65 gives "1.5". A null result
     * sets all four fields to "0".
     */
    public void querySleepInfoByDate(String berofeCalendar,String todyCallendar){

        Log.i("querySleepInfo","berofeCalendar: " + berofeCalendar + "todyCallendar:"+todyCallendar);
        SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo(berofeCalendar,todyCallendar);// query db sleep info
        Log.i("querySleepInfo","sleepTimeInfo: " + sleepTimeInfo);
        if (sleepTimeInfo != null) {

            int deepTime = sleepTimeInfo.getDeepTime();// unit: minute
            int lightTime = sleepTimeInfo.getLightTime();// unit: minute
            int awakeCount = sleepTimeInfo.getAwakeCount();// unit: time
            int sleepTotalTime = sleepTimeInfo.getSleepTotalTime();// unit: minute
            Log.i("querySleep","deepTime: " + deepTime + "lightTime" + lightTime + "awakeCount" + awakeCount + "sleepTotalTime" + sleepTotalTime);

            // The division is done in float and widened to double, so 450 minutes gives 7.5, which
            // is formatted as "7.5".
            double total_hour = sleepTotalTime / 60f;
            DecimalFormat df1 = new DecimalFormat("0.0");

            int deep_hour = deepTime / 60;
            int deep_minute = deepTime - deep_hour * 60;
            int light_hour = lightTime / 60;
            int light_minute = lightTime - light_hour * 60;

            String total_hour_str = df1.format(total_hour);
            // A total under three minutes, such as 2/60, formats as "0.0" and is shortened to "0"
            // to match the value used when there is no record.
            if("0.0".equals(total_hour_str)){
                total_hour_str = "0";
            }
            tv_sleep = total_hour_str ;
            tv_deep = deep_hour+"" +"."+deep_minute+"";
            tv_light = light_hour+"" +"."+light_minute+"";
            tv_awake = awakeCount+"";
            Log.i("Sleep","Sleep: " + tv_sleep + "tv_awake" + tv_awake + "tv_deep" + tv_deep + "tv_light:" + tv_light);



        } else {
            Log.d("getSleepInfo", "sleepTimeInfo ="+sleepTimeInfo);
            tv_sleep = "0";
            tv_deep= "0";
            tv_light="0";
            tv_awake="0";
        }
    }
    /**
     * Runs the same query and arithmetic as querySleepInfoByDate but adds unit words, for example
     * 2 and 15 followed by the hour and minute words. The light string has a space after its hour
     * word. The sleep handler uses this form.
     */
    public void querySleepInfo(String berofeCalendar,String todyCallendar){

        Log.i("querySleepInfo","berofeCalendar: " + berofeCalendar + "todyCallendar:"+todyCallendar);
        SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo(berofeCalendar,todyCallendar);// query db sleep info
        Log.i("querySleepInfo","sleepTimeInfo: " + sleepTimeInfo);
        if (sleepTimeInfo != null) {

            int deepTime = sleepTimeInfo.getDeepTime();// unit: minute
            int lightTime = sleepTimeInfo.getLightTime();// unit: minute
            int awakeCount = sleepTimeInfo.getAwakeCount();// unit: time
            int sleepTotalTime = sleepTimeInfo.getSleepTotalTime();// unit: minute
            Log.i("querySleep","deepTime: " + deepTime + "lightTime" + lightTime + "awakeCount" + awakeCount + "sleepTotalTime" + sleepTotalTime);

            double total_hour = sleepTotalTime / 60f;
            DecimalFormat df1 = new DecimalFormat("0.0");

            int deep_hour = deepTime / 60;
            int deep_minute = deepTime - deep_hour * 60;
            int light_hour = lightTime / 60;
            int light_minute = lightTime - light_hour * 60;

            String total_hour_str = df1.format(total_hour);
            if("0.0".equals(total_hour_str)){
                total_hour_str = "0";
            }
            tv_sleep = total_hour_str ;
            tv_deep = deep_hour+"小时" +deep_minute+"分钟";
            tv_light = light_hour+"小时 " +light_minute+"分钟";
            tv_awake = awakeCount+"次";
            Log.i("Sleep","Sleep: " + tv_sleep + "tv_awake" + tv_awake + "tv_deep" + tv_deep + "tv_light:" + tv_light);



        } else {
            Log.d("getSleepInfo", "sleepTimeInfo ="+sleepTimeInfo);
            tv_sleep = "0";
            tv_deep= "0";
            tv_light="0";
            tv_awake="0";
        }
    }
    /**
     * Replaces the shared step totals with the stored ones for the date.
     */
    public void queryStepByDate(String Date){
        Log.i("queryStepByDate","queryStepByDate: " + Date);
        StepInfo mStepInfo = mySQLOperate.queryStepInfo(Date);
        mSteps = mStepInfo.getStep();
        mDistance = mStepInfo.getDistance();
        mCalories = mStepInfo.getCalories();
        Log.i("queryStepByDate","mSteps: " + mSteps + "mDistance" + mDistance + "mCalories" + mCalories);

    }
    /**
     * Keeps only the step count of each hourly row, in the order the database returns them; an
     * empty result gives an empty list.
     */
    public void queryStepHourByDate(String Date){
        Log.i("queryStepHourByDate","queryStepHourByDate: " + Date);
        mStepOneHourInfo = mySQLOperate.queryOneHourStepSQL(Date);
        mTimeStep = new ArrayList<Integer>();
        for (int i =0;i<mStepOneHourInfo.size();i++){
            int TimeStep = mStepOneHourInfo.get(i).getStep();
            Log.i("mStepOneHourInfo","TimeStep:"+ TimeStep);
            mTimeStep.add(TimeStep);
        }
    }
    /**
     * Builds two parallel lists in which the same index holds the time and the rate of one record,
     * then reports them as onGetRateDate.
     */
    public void getRateByDate(String calender){


        mDayRateOneDayInfo = mySQLOperate.queryRateOneDayDetailInfo(calender);
        mTime = new ArrayList<Integer>();
        mRate = new ArrayList<Integer>();
        for (int i =0;i<mDayRateOneDayInfo.size();i++) {
            mTime.add(mDayRateOneDayInfo.get(i).getTime());
            mRate.add(mDayRateOneDayInfo.get(i).getRate());
        }
        mBleRateByDate.setTime(mTime);
        mBleRateByDate.setRate(mRate);

        callBackPluginJs("uexSelviRia.onGetRateDate",mGson.toJson(mBleRateByDate));

    }
    /**
     * Reads today's summary; each zero test assigns the same value either way, so the four fields
     * end up equal to the stored ones. With no row, only tv_rate is set to 0, and the lowest,
     * average and highest values keep their earlier contents.
     */
    public void updateRate(String calender) {


        UTESQLOperate mySQLOperate = new UTESQLOperate(mContext);
        RateOneDayInfo mRateOneDayInfo = mySQLOperate.queryRateOneDayMainInfo(calender);
        if (mRateOneDayInfo != null) {
            int currentRate = mRateOneDayInfo.getCurrentRate();
            int lowestValue = mRateOneDayInfo.getLowestRate();
            int averageValue = mRateOneDayInfo.getVerageRate();
            int highestValue = mRateOneDayInfo.getHighestRate();
            if (currentRate == 0){
                tv_rate = 0;
            } else{
                tv_rate = currentRate;}
            if (lowestValue==0){
                tv_lowest_rate = 0;
            }else {tv_lowest_rate = lowestValue;}
            if (averageValue==0){
                tv_verage_rate = 0;
            }else{tv_verage_rate = averageValue;}
            if (highestValue == 0 ){
                tv_highest_rate = 0;
            }else {tv_highest_rate = highestValue;}

        } else {
            tv_rate = 0;
        }
    }
    /**
     * Moves tv_steps toward the raw count in small increments. Example: the previous count is 100,
     * tv_steps is 100 and lastStepDistance is 0. Steps 103 gives delta 3, so tv_steps becomes 101.
     * Another 103 gives delta 0 with last 3, so after 200 ms tv_steps is 102. Another 103 gives
     * delta 0 with last 0, so after 400 ms tv_steps is 103. The sleeps block mHandler's thread.
     */
    private void updateSteps(int steps) { // 走路过程中UI界面步数的显示优化设计
        // steps变量表示此时的步数
        // mlastStepValue变量表示前一次的步数
        stepDistance = steps - mlastStepValue;
        Log.d("upDateSteps","stepDistance ="+stepDistance+",lastStepDistance="+lastStepDistance+",steps ="+steps);

        // Small forward changes go through the smoothing cases. While tv_steps is still 0, every
        // one of them leaves it at 0.
        if (stepDistance <= 3 && stepDistance >= 0) { // 正常小范围内走动的步数优化显示

            switch (stepDistance) {
                case 0: // 间隔时间没有新的步数变化
                    // A lastStepDistance outside 0 to 3, such as 100 after a jump, matches no case
                    // and leaves tv_steps unchanged.
                    switch (lastStepDistance) {
                        case 0:
                            if (tv_steps != 0) {
                                if (steps <= 0) {
                                    tv_steps = 0;
                                } else {
                                    try {
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    tv_steps = steps;
                                }
                            }
                            break;
                        case 1:
                            if (tv_steps != 0) {
                                if (steps <= 0) {
                                    tv_steps = 0;
                                } else {
                                    tv_steps = steps;
                                }
                            }
                            break;
                        case 2:
                            if (tv_steps != 0) {
                                if (steps <= 0) {
                                    tv_steps = 0;
                                } else {
                                    try {
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    tv_steps = steps;
                                }
                            }
                            break;
                        case 3:
                            if (tv_steps != 0) {
                                if (steps <= 0) {
                                    tv_steps = 0;
                                } else {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    tv_steps = steps - 1;
                                }
                            }
                            break;
                    }
                    break;

                case 1:
                    if (tv_steps != 0) {
                        if (steps <= 0) {
                            tv_steps = 0;
                        } else {
                            tv_steps = steps;
                        }
                    }
                    break;
                case 2:
                    if (tv_steps != 0) {
                        if (steps <= 0) {
                            tv_steps = 0;
                        } else {
                            tv_steps = steps - 1;
                        }
                    }
                    break;
                case 3:
                    if (tv_steps!=0){
                        if (steps <= 0) {
                            tv_steps = 0;
                        } else {
                            tv_steps = steps - 2;
                        }
                    }
                    break;
                default:
                    break;
            }

        } else {
            if (tv_distance != 0) {
                if (steps <= 0) {
                    tv_steps = 0;
                } else {
                    tv_steps = steps;
                }
            }
        }

        // Both values are stored for the next call, including after a jump, so a jump of 100 makes
        // the next zero delta skip every case.
        mlastStepValue = steps;
        lastStepDistance = stepDistance;
    }

    /**
     * Negative and zero calories both display as 0.
     */
    private void updateCalories(int mCalories) {
        if (mCalories <= 0) {
            tv_calorie = 0;
        } else {
            tv_calorie = mCalories;
        }
    }

    /**
     * Distances below 0.01 show as 0, and 100 or more pass unchanged. Anything in between gets
     * 0.000001f added, so 2.5 becomes about 2.500001.
     */
    private void updateDistance(float mDistance) {
        if (mDistance < 0.01) {
            tv_distance = 0;
        } else if (mDistance >= 100) {
            tv_distance= mDistance;
        } else {
            tv_distance= mDistance + 0.000001f;
        }
    }
    /**
     * Clears only display fields. mSteps, mlastStepValue, the lists and the day markers keep their
     * values.
     */
    private void resetValues() {
        // 清零
        tv_steps = 0;
        tv_calorie = 0;
        tv_distance = 0;
        tv_sleep = "0" ;
        tv_deep = "0";
        tv_light= "0";
        tv_awake="0";
        tv_rate = 0;
        tv_lowest_rate = 0;
        tv_verage_rate = 0;
        tv_highest_rate = 0;
    }
    /**
     * This compares today's day-of-year with the one read from preferences. On first open, today
     * is simply adopted. Day 100 to day 101 posts NEW_DAY_MSG. Day 100 to day 105 writes the
     * pending steps under lastDayString, updates sleep and resets the display. Day 1 always takes
     * the NEW_DAY_MSG path, whatever lastDay was. Only the fields are updated here; clean()
     * stores them in the preferences.
     */
    private void JudgeNewDayWhenResume() {
        // 读取SP变量
        isFirstOpenAPK = sp.getBoolean("first_open_apk", true);
        // 之前保存的日期
        lastDay = sp.getInt("last_day_number", 0);
        lastDayString = sp.getString("last_day_calendar", "20101201");
        // 当前的日期
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Today's date string; the sleep handler passes -1 to the same helper to get the start of
        // its range.
        currentDayString = CalendarUtils.getCalendar(0);

        // 判断是不是第一次打开APK
        if (isFirstOpenAPK) {
            // first_open_apk stays true in sp until clean writes false, so every init before the
            // first clean takes this branch.
            lastDay = currentDay;
            lastDayString = currentDayString;
        } else {
            // 如果不是第一次打开，则与之前的记录的日期进行比较
            if (currentDay != lastDay) {
                // 前一天打开，然后一直没有打开，那么这个时间的数据只能存储到前一天去
                if (((lastDay + 1) != currentDay) && (currentDay != 1)) {
                    mySQLOperate.insertLastDayStepSQL(lastDayString);
                    mySQLOperate.updateSleepSQL();
                    resetValues();
                } else // 正常更新
                {
                    mHandler.sendEmptyMessage(NEW_DAY_MSG);
                }
                // Both branches move the markers to today, so a later call on the same day takes
                // the equal branch and does nothing.
                lastDay = currentDay;
                lastDayString = currentDayString;

            } else { // 就是当前天

                Log.d("b1offline","currentDay == lastDay");
            }
        }
    }
    /**
     * Both branches pass Open through unchanged. Calling this directly bypasses the ble_connecte
     * check in setAlarm.
     */
    public void setAlarmCommnand(int whichClock,byte weekPeroid,int hour,int minute,boolean Open){
        Log.i("setAlarmCommnand","setAlarmCommnand:"+whichClock+"weekCycle"+
                weekPeroid +"hour"+hour+"minute"+minute+"open"+Open);
        if (Open) {
            mWriteCommand.sendToSetAlarmCommand(whichClock, weekPeroid, hour, minute, true);

        } else {

            mWriteCommand.sendToSetAlarmCommand(whichClock, weekPeroid, hour, minute, false);
        }
    }
    /**
     * Open maps to 1 and closed to 0; period_time passes through unchanged.
     */
    public void  setSetRemindCommand(boolean Open ,int period_time){
        if (Open) {
            mWriteCommand.sendSedentaryRemindCommand(1,period_time);
        } else {
            mWriteCommand.sendSedentaryRemindCommand(0,period_time);
        }
    }
    /**
     * Logs the payload as two hex digits per byte, so bytes 0x0A and -1 log as "0AFF". Statuses 32
     * to 34 post channel messages that mHandler ignores.
     */
    @Override
    public void OnDataResult(boolean result, int status, byte[] data) {

        if (data != null) {
            if (data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(
                        data.length);

                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X", byteChar));
                }
                Log.i("testChannel", "BLE---->APK data =" + stringBuilder.toString());
            }
        }
        if (status == 32) {

            mHandler.sendEmptyMessage(OPEN_CHANNEL_OK_MSG);
        } else if (status == 33) {

            mHandler.sendEmptyMessage(CLOSE_CHANNEL_OK_MSG);
        } else if (status == 34) {

            mHandler.sendEmptyMessage(TEST_CHANNEL_OK_MSG);
        }
    }

    /**
     * Statuses other than 39 are only logged.
     */
    @Override
    public void OnServiceStatuslt(int status) {
        Log.i("BLEServiceInterface","status="+status);

        // The service can finish binding after init. In that case the reference and its
        // callback are picked up here, and only when none was set before.
        if (status == 39){
            if(mBluetoothLeService==null) {
                mBluetoothLeService = mBLEServiceOperate.getBleService();
                mBluetoothLeService.setICallback(this);
            }
        }


    }

    /**
     * Each status posts a JS callback or a handler message. Status 2 appends the current step
     * totals to mBleSteps, which keeps growing until startSyncStep clears it.
     */
    @Override
    public void OnResult(boolean result, int status){

        Log.i("OnResult","OnResult="+status);

        // Sends a snapshot of whatever totals the fields hold right now, whether they came from
        // the listener or from a date query.
        if (status == 2) {
            BleStep mBleStep = new BleStep();
            mBleStep.setSteps(mSteps);
            mBleStep.setCalorie(mCalories);
            mBleStep.setDistance(mDistance);
            mBleSteps.add(mBleStep);
            callBackPluginJs("uexSelviRia.onSyncStep",mGson.toJson(mBleSteps));
        } else if (status == 5) {
        } else if (status == 6) {
            callBackPluginJs("uexSelviRia.onSyncTime",mGson.toJson(1));
        } else if (status == 7) {

        } else if (status == 19) {// 断开连接

            mHandler.sendEmptyMessage(DISCONNECT_MSG);
        } else if (status == 20) {// 连接成功

            mHandler.sendEmptyMessage(CONNECTED_MSG);

            // CONNECTED_MSG is queued first, and the password-status query follows 150 ms later.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() { // 主动去读取手环中密码认证状态
                    mWriteCommand.sendToQueryPasswardStatus();
                }
            }, 150);
        } else if (status == 21) {

        } else if (status == 23) {// 心率数据同步完成

            mHandler.sendEmptyMessage(RATE_SYNC_FINISH_MSG); }
        else if (status == 27) {

        }else if (status == 29){
            setAlarm = true;
            callBackPluginJs("uexSelviRia.onSetAlarm",mGson.toJson(1));
        }else if (status == 30){
            setAlarm = true;
            callBackPluginJs("uexSelviRia.onSetAlarm",mGson.toJson(1));
        }
        else if (status == 31){
            setAlarm = true;
            callBackPluginJs("uexSelviRia.onSetAlarm",mGson.toJson(1));
        } else if (status == 37){
            // Statuses 37 and 36 each send a vibration command, with argument 5 and 1
            // respectively.
            mWriteCommand.sendQQWeChatVibrationCommand(5);

        }else if (status == 36){
            mWriteCommand.sendQQWeChatVibrationCommand(1);
        }
        else if (status == 40){
            mHandler.sendEmptyMessage(SHOW_SET_PASSWORD_MSG);
        }else if (status == 41){
            mHandler.sendEmptyMessage(SHOW_INPUT_PASSWORD_MSG);
        }else if (status == 42) {

        }else if (status == 43){
            mHandler.sendEmptyMessage(SHOW_INPUT_PASSWORD_AGAIN_MSG);
        }else if (status == 44) {

        }else if (status == 45) {

            mHandler.sendEmptyMessage(OFFLINE_SWIM_SYNC_OK_MSG);
        }else if (status == 46) {

        }else if (status == 47) {

            mHandler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG);

        }
        else if (status == 25){
            setRemind = true;
            // The payload tells JavaScript which reply arrived: 1 for status 25 and 2 for status
            // 26.
            callBackPluginJs("uexSelviRia.OnSetRemind",mGson.toJson(1));
        }else if (status == 26){
            setRemind = true;
            callBackPluginJs("uexSelviRia.OnSetRemind",mGson.toJson(2));
        }else if (status == 8){
            // Status 8 is reported as OnSetHangValue with 1.
            callBackPluginJs("uexSelviRia.OnSetHangValue",mGson.toJson(1));
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the plugin, so that
     * thread needs a Looper, and all of the cases below run on it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_STEP_UI_MSG: // 更新步数等信息
                    // Steps are updated before distance, so updateSteps sees the previous
                    // tv_distance.
                    updateSteps(mSteps);
                    updateCalories(mCalories);
                    updateDistance(mDistance);

                    Log.d("onStepHandler","mSteps =" + mSteps +",mDistance =" + mDistance+",mCalories =" + mCalories);


                    break;

                case UPDATE_SLEEP_UI_MSG:
                    // Uses the range from yesterday to today and the unit-word sleep format.
                    querySleepInfo(CalendarUtils.getCalendar(-1),
                            CalendarUtils.getCalendar(0));

                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");

                    // mBleSleeps is not cleared here. Entries pile up across sleep messages until
                    // startSyncSleep or getDateSleep clears it.
                    BleSleep mBleSleep = new BleSleep();
                    mBleSleep.setSleep(tv_sleep);
                    mBleSleep.setSleepAwake(tv_awake);
                    mBleSleep.setSleepDeep(tv_deep);
                    mBleSleep.setSleepLight(tv_light);
                    mBleSleeps.add(mBleSleep);
                    Log.i("mBleSleep","mBleSleep: "+tv_sleep + "tv_awake" + tv_awake + "tv_deep" + tv_deep + "tv_light:" + tv_light);
                    callBackPluginJs("uexSelviRia.onSyncSleep",mGson.toJson(mBleSleeps));

                    break;

                // Marks the link down, immediately asks the SDK to reconnect to the saved address
                // and reports onConnet 0. Commands stay blocked until CONNECTED_MSG sets the flag
                // again.
                case DISCONNECT_MSG:
                    CURRENT_STATUS = DISCONNECTED;
                    ble_connecte = false;

                    Toast.makeText(mContext, "手环断开连接", Toast.LENGTH_SHORT).show();

                    // 重连
                    String lastConnectAddr = sp.getString("last_connect_device_address", "");
                    mBLEServiceOperate.connect(lastConnectAddr);
                    callBackPluginJs("uexSelviRia.onConnet",mGson.toJson(0));

                    break;
                // The RSSI loop runs on its own thread and calls readRssi about once a second. It
                // stops when interrupted: each CONNECTED_MSG stops the previous loop before it
                // starts another, and clean() stops the last one.
                case CONNECTED_MSG:
                    // 建立Rssi定时获取信道的循环
                    mBluetoothLeService.setRssiHandler(mHandler);
                    if (mRssiThread != null) {
                        mRssiThread.interrupt();
                    }
                    mRssiThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.readRssi();
                                }
                            }
                        }
                    });
                    mRssiThread.start();
                    CURRENT_STATUS = CONNECTED;
                    ble_connecte = true;

                    Toast.makeText(mContext, "开始同步数据", Toast.LENGTH_SHORT).show();
                    callBackPluginJs("uexSelviRia.onConnet",mGson.toJson(1));
                    break;
                // tv_rate first takes the live value. When tempStatus is 1, updateRate
                // reloads today's summary and sets tv_rate again from the database (0 if there is
                // no row) before it is sent.
                case UPDATA_REAL_RATE_MSG: // 更新实时的心率值
                    tv_rate = tempRate;

                    if (tempStatus == 1) {
                        updateRate(CalendarUtils.getCalendar(0));
                        Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
                        BleRate mBleRate = new BleRate();
                        mBleRate.setRate(tv_rate);
                        mBleRate.setLowRate(tv_lowest_rate);
                        mBleRate.setHighRate(tv_highest_rate);
                        mBleRate.setVerageRate(tv_verage_rate);
                        // Entries build up for every status-1 reading until openStartRate or
                        // openSyncRate clears the list.
                        mBleRates.add(mBleRate);
                        Log.i("Start rate ","rate callback ="+mGson.toJson(mBleRates));
                        callBackPluginJs("uexSelviRia.onStartRate",mGson.toJson(mBleRates));

                    }
                    break;

                // mBleRates is cleared only by openStartRate and openSyncRate, so each completed
                // sync appends to the earlier entries.
                case RATE_SYNC_FINISH_MSG: // 心率同步完成
                    updateRate(CalendarUtils.getCalendar(0));
                    Toast.makeText(mContext, "同步已完成", Toast.LENGTH_SHORT).show();
                    BleRate mSyncBleRate = new BleRate();
                    mSyncBleRate.setRate(tv_rate);
                    mSyncBleRate.setLowRate(tv_lowest_rate);
                    mSyncBleRate.setHighRate(tv_highest_rate);
                    mSyncBleRate.setVerageRate(tv_verage_rate);
                    mBleRates.add(mSyncBleRate);
                    callBackPluginJs("uexSelviRia.onSyncRate",mGson.toJson(mBleRates));
                    break;
                // Saves the day's steps, sleep and rate, then runs the refresh-table check and
                // clears the display. The case has no break and falls into default, which only
                // breaks.
                case NEW_DAY_MSG:
                    mySQLOperate.updateStepSQL(); // 更新数据库步数

                    mySQLOperate.updateSleepSQL(); // 更新数据库睡眠

                    mySQLOperate.updateRateSQL(); // 更新数据库心率


                    mySQLOperate.isDeleteRefreshTable();
                    resetValues();
                default:
                    break;
            }

        }
    };
    /**
     * Wraps the call in a guard so nothing runs if the page has not defined the function. For
     * onSyncTime with JSON 1, it produces
     * "javascript:if(uexSelviRia.onSyncTime){uexSelviRia.onSyncTime('1');}". The JSON goes inside
     * single quotes, so the page receives it as a string.
     */
    private void callBackPluginJs(String methodName, String jsonData) {
        String js = "javascript:" + "if(" + methodName + "){"
                + methodName + "('" + jsonData + "');}";
        onCallback(js);
    }

    /**
     * This stops the RSSI loop, unbinds the SDK service, keeps the day markers for the next open
     * and reports false to the engine.
     */
    @Override
    public boolean clean() {
        if (mRssiThread != null) {
            mRssiThread.interrupt();
        }
        mBLEServiceOperate.unBindService();
        // Writing first_open_apk as false makes the next JudgeNewDayWhenResume compare days.
        // commit writes synchronously, so the markers are stored before unload.
        sp.edit().putBoolean("first_open_apk", false).putInt("last_day_number", lastDay)
                .putString("last_day_calendar", lastDayString).commit();
        return false;
    }
}
