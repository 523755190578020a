/*
 * Holds one refresh of the day's running totals as six values fixed by the constructor and read
 * back through getters; nothing can change them after construction.
 */
package com.yc.pedometer.info;

/**
 * One refresh of the day's running totals.
 */
public class RefreshInfo {
    private int lastMinute;
    private int currentMinute;
    private int minuteDistance;
    private int stepsDistance;
    private float distance;
    private int calories;

    /**
     * Arguments are stored in the order given, and five of them are int, so two swapped int
     * arguments still compile; only distance is a float.
     */
    public RefreshInfo(int lastMinute, int currentMinute, int minuteDistance, int stepsDistance,
                       float distance, int calories) {
        this.lastMinute = lastMinute;
        this.currentMinute = currentMinute;
        this.minuteDistance = minuteDistance;
        this.stepsDistance = stepsDistance;
        this.distance = distance;
        this.calories = calories;
    }

    public int getLastMinute() {
        return lastMinute;
    }

    public int getCurrentMinute() {
        return currentMinute;
    }

    public int getMinuteDistance() {
        return minuteDistance;
    }

    public int getStepsDistance() {
        return stepsDistance;
    }

    public float getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }
}
