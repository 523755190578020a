/*
 * Stand-in for the band SDK: the state of its Bluetooth service (39: bound).
 */
package com.yc.peddemo.sdk;

public interface ServiceStatusCallback {
    void OnServiceStatuslt(int status);
}
