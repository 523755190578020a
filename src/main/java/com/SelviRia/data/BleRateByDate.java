package com.SelviRia.data;

import java.util.ArrayList;

/**
 * The (time, rate) pairs of one day as two parallel lists, as onGetRateDate reports them.
 */
public class BleRateByDate {
    /**
     * time[i] and rate[i] form one pair; onGetRateDate carries at most the day's last seven.
     */
    private ArrayList<Integer> time;
    private ArrayList<Integer> rate;

    public void setTime(ArrayList<Integer> time) {
        this.time = time;
    }

    public void setRate(ArrayList<Integer> rate) {
        this.rate = rate;
    }
}
