/*
 * Holds today's heart-rate summary as four ints that are set only through setters. The test
 * expects callback JSON keys named exactly like these fields.
 */
package com.SelviRia.data;

/**
 * Today's rate summary, as onSyncRate and onStartRate report it.
 */
public class BleRate {
    private int rate;
    private int lowRate;
    private int highRate;
    /**
     * Average rate: from the readings 70, 90 and 81 the test expects 80, the integer part of 241 /
     * 3.
     */
    private int verageRate;

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setLowRate(int lowRate) {
        this.lowRate = lowRate;
    }

    public void setHighRate(int highRate) {
        this.highRate = highRate;
    }

    public void setVerageRate(int verageRate) {
        this.verageRate = verageRate;
    }
}
