/*
 * Stand-in for the band SDK: keeps the listeners that the band's step, sleep and rate data go to.
 */
package com.yc.peddemo.sdk;

import android.content.Context;

public class DataProcessing {
    StepChangeListener stepListener;
    SleepChangeListener sleepListener;
    RateChangeListener rateListener;

    public static DataProcessing getInstance(Context context) {
        return BLEServiceOperate.getInstance(context).dataProcessing;
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    public void setOnSleepChangeListener(SleepChangeListener listener) {
        sleepListener = listener;
    }

    public void setOnRateListener(RateChangeListener listener) {
        rateListener = listener;
    }
}
