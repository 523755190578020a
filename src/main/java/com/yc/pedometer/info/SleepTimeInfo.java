/*
 * Holds one night's sleep: minute totals for all, deep, light and awake sleep, plus its segments
 * as three parallel arrays of durations, statuses and time points, whose lengths nothing here
 * checks against each other. getAwakeCount reads only the status array.
 */
package com.yc.pedometer.info;

/**
 * One night's sleep: minutes in all, deep, light and awake, and its segments as parallel arrays.
 */
public class SleepTimeInfo {
    /**
     * Status code for awake; in the test's sleep records 1 marks light sleep, 0 deep and 2 awake.
     */
    private static final int AWAKE = 2;

    private int sleepTotalTime;
    private int deepTime;
    private int lightTime;
    private int activeTime;
    private int[] durationTimeArray;
    private int[] sleepStatueArray;
    private int[] timePointArray;

    public int getSleepTotalTime() {
        return sleepTotalTime;
    }

    public void setSleepTotalTime(int sleepTotalTime) {
        this.sleepTotalTime = sleepTotalTime;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public int[] getDurationTimeArray() {
        return durationTimeArray;
    }

    public void setDurationTimeArray(int[] durationTimeArray) {
        this.durationTimeArray = durationTimeArray;
    }

    public int[] getSleepStatueArray() {
        return sleepStatueArray;
    }

    public void setSleepStatueArray(int[] sleepStatueArray) {
        this.sleepStatueArray = sleepStatueArray;
    }

    public int[] getTimePointArray() {
        return timePointArray;
    }

    public void setTimePointArray(int[] timePointArray) {
        this.timePointArray = timePointArray;
    }

    /** The number of awake segments (status 2) of the night. */
    public int getAwakeCount() {
        // Needs the status array set first: a null array throws NullPointerException at the loop
        // and an empty one gives 0; statuses {1, 0, 2, 2} give 2.
        int count = 0;
        for (int status : sleepStatueArray) {
            if (status == AWAKE) {
                count++;
            }
        }
        return count;
    }
}
