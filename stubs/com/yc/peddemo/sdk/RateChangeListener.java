/*
 * Stand-in for the band SDK: a rate reading; status 1 ends a rate test.
 */
package com.yc.peddemo.sdk;

public interface RateChangeListener {
    void onRateChange(int rate, int status);
}
