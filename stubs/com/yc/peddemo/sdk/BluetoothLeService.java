/*
 * Stand-in for the band SDK's Bluetooth service, on Android's Bluetooth API: holds the GATT
 * connection to the band and reports its changes to the ICallback (20 connected, 19 dropped).
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

public class BluetoothLeService extends BluetoothGattCallback {
    static final int CONNECTED = 20;
    static final int DISCONNECTED = 19;
    /** Message code of an RSSI reading sent to the RSSI handler: arg1 is the RSSI. */
    public static final int RSSI_MSG = 0x100;

    volatile ICallback callback;
    private volatile Handler rssiHandler;
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    public void setRssiHandler(Handler handler) {
        rssiHandler = handler;
    }

    /** Asks the connected band for its RSSI; the reading goes to the RSSI handler. */
    public void readRssi() {
        BluetoothGatt current = gatt;
        if (connected && current != null) {
            current.readRemoteRssi();
        }
    }

    void connect(Context context, BluetoothDevice device) {
        close();
        gatt = device.connectGatt(context, false, this);
    }

    void close() {
        connected = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            callback.OnResult(true, CONNECTED);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
            callback.OnResult(true, DISCONNECTED);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        Handler handler = rssiHandler;
        if (handler != null) {
            handler.obtainMessage(RSSI_MSG, rssi, status).sendToTarget();
        }
    }
}
