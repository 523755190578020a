package com.yc.pedometer.info;

/**
 * The steps of one time slot of a day.
 */
public class StepOneHourInfo {
    /**
     * The slot's start as a minute of the day, for example 480 for 08:00.
     */
    private int time;
    private int step;

    public StepOneHourInfo() {
    }

    public StepOneHourInfo(int time, int step) {
        this.time = time;
        this.step = step;
    }

    public int getTime() {
        return time;
    }

    public int getStep() {
        return step;
    }
}
