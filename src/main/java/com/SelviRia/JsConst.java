/*
 * Holds the JavaScript function names that the plugin's callBackPluginJs wraps in an if-defined
 * guard, so a missing page handler is skipped.
 */
package com.SelviRia;

/**
 * H5回调接口拼段
 * 
 */

public class JsConst {
	/**
	 * Called with 1 when Bluetooth is already on or the user refuses, 2 when the user turns it on.
	 */
	public static final String ON_OPEN_BLE = "uexSelviRia.onOpenBle";
	/**
	 * Called with a JSON array of MH28 devices, or 0.
	 */
	public static final String ON_SCAN_HAND_RING = "uexSelviRia.onScanSelviRia";
	public static final String ON_CONNECT = "uexSelviRia.onConnet";
	public static final String ON_START_RATE = "uexSelviRia.onStartRate";
	public static final String ON_SYNC_TIME = "uexSelviRia.onSyncTime";
	public static final String ON_SYNC_STEP = "uexSelviRia.onSyncStep";
	public static final String ON_SYNC_SLEEP = "uexSelviRia.onSyncSleep";
	public static final String ON_SYNC_RATE = "uexSelviRia.onSyncRate";
	public static final String ON_SET_AlARM = "uexSelviRia.onSetAlarm";
	/**
	 * JavaScript names are case-sensitive, so the page must define this capitalised "On" form
	 * exactly.
	 */
	public static final String ON_GET_STEP_DATE = "uexSelviRia.OnGetStepDate";
	public static final String ON_GET_RATE_DATE = "uexSelviRia.onGetRateDate";
	public static final String ON_GET_SLEEP_DATE = "uexSelviRia.OnGetSleepDate";
	public static final String ON_SET_REMIND = "uexSelviRia.OnSetRemind";
	public static final String ON_SET_HANG_VALUE = "uexSelviRia.OnSetHangValue";
}
