/*
 * Stand-in for the band SDK's entry point, on Android's Bluetooth API: scans for bands, connects
 * one over GATT and keeps the SDK's parts, one set for the application.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public class BLEServiceOperate {
    /** ServiceStatusCallback status: the Bluetooth service is bound. */
    private static final int SERVICE_BOUND = 39;

    private static BLEServiceOperate instance;
    private final Context appContext;
    private final BluetoothLeService bleService = new BluetoothLeService();
    final DataProcessing dataProcessing = new DataProcessing();
    final WriteCommandToBLE writeCommand;
    private DeviceScanInterfacer scanListener;
    private final BluetoothAdapter.LeScanCallback scanCallback =
            (device, rssi, scanRecord) -> scanListener.LeScanCallback(device, rssi);

    private BLEServiceOperate(Context appContext) {
        this.appContext = appContext;
        writeCommand = new WriteCommandToBLE(appContext, bleService, dataProcessing);
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new BLEServiceOperate(appContext);
        }
        return instance;
    }

    public boolean isSupportBle4_0() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public void setDeviceScanListener(DeviceScanInterfacer listener) {
        scanListener = listener;
    }

    public void startLeScan() {
        BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopLeScan() {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
    }

    /** False for an address that is not a Bluetooth address; else connects to that device. */
    public boolean connect(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        bleService.connect(appContext, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        return true;
    }

    public BluetoothLeService getBleService() {
        return bleService;
    }

    /** The service here is bound from the start, which the callback hears at once. */
    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        callback.OnServiceStatuslt(SERVICE_BOUND);
    }

    public void unBindService() {
        bleService.close();
    }
}
