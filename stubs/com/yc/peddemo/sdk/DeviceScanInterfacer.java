/*
 * Stand-in for the band SDK: each device the scan sees.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothDevice;

public interface DeviceScanInterfacer {
    void LeScanCallback(BluetoothDevice device, int rssi);
}
