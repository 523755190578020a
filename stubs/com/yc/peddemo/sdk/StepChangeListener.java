/*
 * Stand-in for the band SDK: the band's step counts.
 */
package com.yc.peddemo.sdk;

public interface StepChangeListener {
    void onStepChange(int steps, float distance, int calories);
}
