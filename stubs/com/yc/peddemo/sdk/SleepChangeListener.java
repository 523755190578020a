/*
 * Stand-in for the band SDK: the band's sleep records have changed.
 */
package com.yc.peddemo.sdk;

public interface SleepChangeListener {
    void onSleepChange();
}
