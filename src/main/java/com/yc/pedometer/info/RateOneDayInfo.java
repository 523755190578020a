/*
 * Holds either one heart-rate reading or a day's summary, depending on which constructor builds
 * it; nothing in the object records which form it is.
 */
package com.yc.pedometer.info;

/**
 * Either one rate reading of a day (time, rate) or the day's summary (lowest, average, highest,
 * current).
 */
public class RateOneDayInfo {
    private int time;
    private int rate;
    private int lowestRate;
    private int verageRate;
    private int highestRate;
    private int currentRate;

    /**
     * Reading form: lowest, average, highest and current rate stay 0.
     */
    public RateOneDayInfo(int time, int rate) {
        this.time = time;
        this.rate = rate;
    }

    /**
     * Summary form, with arguments in the order lowest, average, highest, current; time and rate
     * stay 0.
     */
    public RateOneDayInfo(int lowestRate, int verageRate, int highestRate, int currentRate) {
        this.lowestRate = lowestRate;
        this.verageRate = verageRate;
        this.highestRate = highestRate;
        this.currentRate = currentRate;
    }

    public int getTime() {
        return time;
    }

    public int getRate() {
        return rate;
    }

    public int getLowestRate() {
        return lowestRate;
    }

    public int getVerageRate() {
        return verageRate;
    }

    public int getHighestRate() {
        return highestRate;
    }

    public int getCurrentRate() {
        return currentRate;
    }
}
