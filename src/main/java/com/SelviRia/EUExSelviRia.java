package com.SelviRia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.SelviRia.data.BledDevice;
import com.SelviRia.df.BleSelviRia;
import com.google.gson.Gson;
import com.yc.peddemo.sdk.BLEServiceOperate;
import com.yc.peddemo.sdk.DeviceScanInterfacer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

/**
 *
 * 手环插件代码
 * 
 */

public class EUExSelviRia extends EUExBase implements
		DeviceScanInterfacer {

	private static final int REQUEST_ENABLE_BT = 1;
	private ArrayList<BluetoothDevice> mLeDevices;
	private Handler mScanReportHandler, mScanStopHandler, mStepSyncHandler, mSleepSyncHandler;
	private static final long SCAN_PERIOD = 3500;
	private static final long SCAN_REPORT_DELAY = 3000;
	private Context mContext;
	private ArrayList<BledDevice> mBleDevices;
	private ArrayList<BluetoothDevice> mBluetoothDevice;
    private BLEServiceOperate mBLEServiceOperate;
	/**
	 * Every field except mBLEServiceOperate is set only when the device supports BLE 4.0;
	 * otherwise the lists, handlers, mGson and mBleSelviRia stay null and any plugin call that
	 * touches them throws.
	 */
	public EUExSelviRia(Context context, EBrowserView inParent) {
		super(context, inParent);
		mContext = context;
		Log.d("EUExSelviRia", "EUExSelviRia,EUExSelviRia=success");
		// The service is obtained with the application context so it outlives this view's context.
		mBLEServiceOperate = BLEServiceOperate.getInstance(mContext.getApplicationContext());
        if(!mBLEServiceOperate.isSupportBle4_0()){
            Toast.makeText(mContext.getApplicationContext(), "不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
        }else{
            mBLEServiceOperate.setDeviceScanListener(this);
			mBluetoothDevice = new ArrayList<BluetoothDevice>();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mBleDevices = new ArrayList<BledDevice>();
			mGson = new Gson();
			mScanStopHandler = new Handler();
			mScanReportHandler = new Handler();
			mStepSyncHandler = new Handler();
			mSleepSyncHandler = new Handler();
			mBleSelviRia = new BleSelviRia(context, inParent);
			mBleSelviRia.init(context.getApplicationContext(),mBLEServiceOperate);
        }
	}
	Gson mGson;
	private BleSelviRia mBleSelviRia;
	/**
	 * Starts a BLE scan and schedules its stop SCAN_PERIOD (3500 ms) later. ScanSelviRia reports
	 * results after SCAN_REPORT_DELAY (3000 ms), so the report runs while the scan is still on and
	 * before the lists are cleared.
	 */
	private void scanLeDevice() {
		Log.d("scanLeDevice", "scanLeDevice,scanLeDevice=start");
		mScanStopHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
                // Clearing here drops the filtered results after each scan, so the next
                // ScanSelviRia does not append to stale entries. mLeDevices is not cleared, so
                // devices seen in earlier scans are still reported.
                mBLEServiceOperate.stopLeScan();
				mBluetoothDevice.clear();
				mBleDevices.clear();
			}
		}, SCAN_PERIOD);

        mBLEServiceOperate.startLeScan();
	}

	/**
	 * 开始心率测试
	 * 
	 * @param params
	 *            开始测试心率
	 * 
	 */
	public void startRate(String[] params) {
		mBleSelviRia.openStartRate();
	}

	/**
	 * @param params
	 *            同步所有数据
	 */
	public void SyncAllData(String[] params) {
		// Both posts use a zero delay on handlers created on the constructing thread, so the step
		// sync runs first and the sleep sync follows in the same queue, after this method returns.
		mStepSyncHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBleSelviRia.startSyncStep();
			}
		}, 0);
		mSleepSyncHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBleSelviRia.startSyncSleep();
			}
		}, 0);
	}

	/**
	 * @param params
	 *            开始同步心率
	 */
	public void startSyncRate(String[] params) {
		Log.i("startSyncRate", "startSyncRate");
		mBleSelviRia.openSyncRate();
	}

	/**
	 * @param params
	 *            设置时间
	 */
	public void syncTime(String[] params) {
		Log.i("syncTime", "syncTime = true");
		mBleSelviRia.syncTime();
	}

	/**
	 * @param params
	 *            开始同步步数
	 */
	public void startSyncStep(String[] params) {
		mBleSelviRia.startSyncStep();
	}

	/**
	 * @param params
	 *            开始同步睡眠数据
	 */
	public void startSyncSleep(String[] params) {
		mBleSelviRia.startSyncSleep();
	}

	/**
	 * @param params
	 *            设置闹钟
	 * @throws JSONException
	 */
	public void setAlam(String[] params) throws JSONException {
		Log.i("setAlam", "setAlam: Ture");
		// params[0] is a JSON object with whickClock, open, hour, minute and weekPeroid; a missing
		// key or bad JSON throws JSONException to the caller.
		if (params != null && params.length >= 1) {
			JSONObject jsnObjAlam = new JSONObject(params[0]);
			int whickClock = jsnObjAlam.getInt("whickClock");
			// Only clock numbers 1 to 3 pass through; any other value becomes 0.
			int clock = 0;
			if (whickClock == 1) {
				clock = 1;
			} else if (whickClock == 2) {
				clock = 2;
			} else if (whickClock == 3) {
				clock = 3;
			}
			boolean open = jsnObjAlam.getBoolean("open");
			int hour = jsnObjAlam.getInt("hour");
			int minute = jsnObjAlam.getInt("minute");
			String weekPeroid = jsnObjAlam.getString("weekPeroid");
			Log.i("weekPeroid", "weekPeroid: " + weekPeroid);
			// weekPeroid is a list of day values split on '|', for example "1|4|16". The first
			// entry sets the mask and every later one is OR-ed in, giving 0x1 | 0x4 | 0x10 = 0x15.
			// Unknown entries add nothing, and "127" sets all seven low bits.
			String[] periods = weekPeroid.split("\\|");
			Log.i("Peroid", "Peroid: " + periods);
			// each entry is a weekday bit; all entries are OR-ed into one mask
			byte weekCycle = 0x0;
			switch (periods[0]) {
			case "1":
				weekCycle = 0x1;
				break;
			case "2":
				weekCycle = 0x2;
				break;
			case "4":
				weekCycle = 0x4;
				break;
			case "8":
				weekCycle = 0x8;
				break;
			case "16":
				weekCycle = 0x10;
				break;
			case "32":
				weekCycle = 0x20;
				break;
			case "64":
				weekCycle = 0x40;
				break;
			case "127":
				weekCycle = 0x7F;
				break;
			default:
				break;
			}
			for (int i = 1; i < periods.length; i++) {
				switch (periods[i]) {
				case "1":
					weekCycle |= 0x1;
					break;
				case "2":
					weekCycle |= 0x2;
					break;
				case "4":
					weekCycle |= 0x4;
					break;
				case "8":
					weekCycle |= 0x8;
					break;
				case "16":
					weekCycle |= 0x10;
					break;
				case "32":
					weekCycle |= 0x20;
					break;
				case "64":
					weekCycle |= 0x40;
					break;
				case "127":
					weekCycle |= 0x7F;
					break;
				default:
					break;
				}
			}
			Log.i("setAlam", "setAlam:" + clock + "weekCycle" + weekCycle
					+ "hour" + hour + "minute" + minute + "open" + open);
			// Both branches send the same command; the open flag travels inside the call.
			if (open == true) {
				mBleSelviRia
						.setAlarmCommnand(clock, weekCycle, hour, minute, open);
			} else {
				mBleSelviRia
						.setAlarmCommnand(clock, weekCycle, hour, minute, open);
			}
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	/**
	 * 
	 * @param params
	 *            根据日期获取步数
	 * @throws JSONException
	 */
	public void getStepByDate(String[] params) throws JSONException {
		if (params != null && params.length >= 1) {
			JSONObject jsonStepDate = new JSONObject(params[0]);
			String setStepDate = jsonStepDate.getString("date");
			Log.i("getStepByDate", "getStepByDate: " + setStepDate);
			mBleSelviRia.getDateStep(setStepDate);
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	/**
	 * @param params
	 *            根据日期获取心率
	 * @throws JSONException
	 */
	public void getRateByDate(String[] params) throws JSONException {
		if (params != null && params.length >= 1) {
			JSONObject jsonRateByDate = new JSONObject(params[0]);
			String setRateByDateStr = jsonRateByDate.getString("date");
			mBleSelviRia.getRateByDate(setRateByDateStr);
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	/**
	 * @param params
	 *            根据日期获取睡眠数据
	 * @throws JSONException
	 */
	public void getSleepByDate(String[] params) throws JSONException {
		if (params != null && params.length >= 1) {
			JSONObject jsonGetSleepByDate = new JSONObject(params[0]);
			String getSleepByDateStr = jsonGetSleepByDate.getString("date");
			// Both "date" and "Todaydate" keys are required.
			String getSleepByTodayStr = jsonGetSleepByDate.getString("Todaydate");
			mBleSelviRia.getDateSleep(getSleepByDateStr, getSleepByTodayStr);
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	/**
	 * @param params
	 *            设置久坐提醒
	 * @throws JSONException
	 */
	public void setRemind(String[] params) throws JSONException {
		if (params != null && params.length >= 1) {
			JSONObject setRemindJson = new JSONObject(params[0]);
			boolean open_remind = setRemindJson.getBoolean("open");
			int period_time = setRemindJson.getInt("period_time");
			if (open_remind == true) {
				mBleSelviRia.setSetRemind(open_remind, period_time);
			} else {
				mBleSelviRia.setSetRemind(open_remind, period_time);
			}
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	/**
	 * @param params
	 *            存储用户信息
	 * @throws JSONException
	 */
	public void setSelviRiaValue(String[] params) throws JSONException {
		if (params != null && params.length >= 1) {
			JSONObject setSelviRiaValueJson = new JSONObject(params[0]);
			int height = setSelviRiaValueJson.getInt("height");
			int weight = setSelviRiaValueJson.getInt("weight");
			int goal = setSelviRiaValueJson.getInt("goal");
			mBleSelviRia.setSelviRia(height, weight, goal);
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	/**
	 * @param params
	 *            蓝牙开启
	 */
	public void openBlueBooth(String[] params) {
		// isBleEnabled is called before the null test, so that test never prevents a dereference.
		if (!mBLEServiceOperate.isBleEnabled() || mBLEServiceOperate == null) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The answer comes back in onActivityResult under REQUEST_ENABLE_BT.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			Log.i("openBlue", "openBlue = error");
		} else {
			Log.i("openBlue", "openBlue = open");
			// Sends 1 to the page when Bluetooth is already on.
			callBackPluginJs(JsConst.ON_OPEN_BLE,
					mGson.toJson(1));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			// The page gets 2 when the user turned Bluetooth on and 1 on refusal, the same 1 that
			// means already on in openBlueBooth.
			if (resultCode == Activity.RESULT_OK) {
				Log.i("openBlue", "openBlue = ok");
				callBackPluginJs(JsConst.ON_OPEN_BLE,
						mGson.toJson(2));

			} else {
				Log.i("openBlue", "openBlue = error");
				callBackPluginJs(JsConst.ON_OPEN_BLE,
						mGson.toJson(1));
			}
		}
	}

	/**
	 * @param params
	 *            搜索手环
	 */

	public void ScanSelviRia(String[] params) {
		scanLeDevice();
		// Waits SCAN_REPORT_DELAY (3000 ms) for devices to be found, then reports either the
		// matching devices as a JSON array or the number 0 when none match.
		mScanReportHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				collectBleDevices();
				if (mBleDevices != null && !mBleDevices.isEmpty()) {

					callBackPluginJs(JsConst.ON_SCAN_HAND_RING,
							mGson.toJson(mBleDevices));
				} else {
					callBackPluginJs(JsConst.ON_SCAN_HAND_RING,
							mGson.toJson(0));
				}
			}
		}, SCAN_REPORT_DELAY);

	}

	/**
	 * Copies every device seen so far into mBluetoothDevice and keeps only those named exactly
	 * "MH28". Calling it twice without a clear adds duplicates, since mBluetoothDevice is not
	 * checked for repeats.
	 */
	private void collectBleDevices() {
		for (int i = 0; i < mLeDevices.size(); i++) {
			mBluetoothDevice.add(mLeDevices.get(i));
		}

		for (int i = 0; i < mBluetoothDevice.size(); i++) {
			Log.d("mBluetoothDevice", "mBluetoothDevice,mBluetoothDevice= start");
			// equals on the literal comes first, so a device with a null name is skipped before
			// length() is reached.
			if ("MH28".equals(mBluetoothDevice.get(i).getName()) && mBluetoothDevice.get(i).getName().length() > 0) {
				BledDevice mBleDevice = new BledDevice();
				mBleDevice.setBleName(mBluetoothDevice.get(i).getName());
				mBleDevice.setBleAddress(mBluetoothDevice.get(i).getAddress());
				Log.d("mBluetoothDevice", "mBluetoothDevice,mBluetoothDevice=" + mBluetoothDevice.get(i).getName());
				mBleDevices.add(mBleDevice);
			}
		}
	}

	/**
	 * @param params
	 *            连接手环
	 * @throws JSONException
	 */
	public void concentSelviRia(String[] params) throws JSONException {
		if (params != null && params.length >= 1) {
			JSONObject jsonObject = new JSONObject(params[0]);
			String address = jsonObject.getString("address");
			// A false result from connect is only not logged; no error callback is sent.
			if (mBleSelviRia.connect(address)) {
				Log.i("concentSelviRia", "concentSelviRia:True ");
			}
		} else {
			errorCallback(0, 0, "error params!");
		}
	}

	private void callBackPluginJs(String methodName, String jsonData) {
		// The payload is wrapped in single quotes without escaping, so JSON that holds a single
		// quote breaks the generated script. The if-guard skips the call when the page has not
		// defined the callback.
		String js = "javascript:if(" + methodName + "){" + methodName + "('" + jsonData + "');" + "}";
		onCallback(js);
	}

	@Override
	protected boolean clean() {
		Log.i("clean", "clean: compelete");
		// Without BLE 4.0 the constructor set up no scan and no BleSelviRia, so only the service
		// binding is released.
        mBLEServiceOperate.unBindService();
		if (mBleSelviRia != null) {
			mScanStopHandler.removeCallbacksAndMessages(null);
			mScanReportHandler.removeCallbacksAndMessages(null);
			mBLEServiceOperate.stopLeScan();
			mBleSelviRia.clean();
		}
		// Returns false after dropping a pending scan and its report and releasing the service
		// binding and the BleSelviRia resources.
		return false;
	}

	@Override
	public void LeScanCallback(BluetoothDevice device, int rssi) {
		// contains relies on BluetoothDevice equality by address, so repeated advertisements of
		// one device are kept once.
		if (!mLeDevices.contains(device)) {
			mLeDevices.add(device);
		}
	}
}
