package com.SelviRia.data;

import java.util.ArrayList;

/**
 * One day's step totals and hourly steps, as OnGetStepDate reports them.
 */
public class BleStepByDate extends BleStep {
    /**
     * One entry per stored hour, in time order rather than insertion order.
     */
    private ArrayList<Integer> timeStep;

    public void setTimeStep(ArrayList<Integer> timeStep) {
        this.timeStep = timeStep;
    }
}
