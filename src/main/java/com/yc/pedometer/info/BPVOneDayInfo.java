package com.yc.pedometer.info;

/**
 * One blood pressure reading of a day: minute of the day, high and low value.
 */
public class BPVOneDayInfo {
    /**
     * Minute of the day, so 0 to 1439.
     */
    private int time;
    private int highBloodPressure;
    private int lowBloodPressure;

    /**
     * There are no setters: a reading is fixed at construction.
     */
    public BPVOneDayInfo(int time, int highBloodPressure, int lowBloodPressure) {
        this.time = time;
        this.highBloodPressure = highBloodPressure;
        this.lowBloodPressure = lowBloodPressure;
    }

    public int getTime() {
        return time;
    }

    public int getHighBloodPressure() {
        return highBloodPressure;
    }

    public int getLowBloodPressure() {
        return lowBloodPressure;
    }
}
