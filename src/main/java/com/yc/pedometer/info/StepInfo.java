/*
 * Holds one day's step totals, one field per column of step_total_table except id, fixed by the
 * constructor and read back through getters.
 */
package com.yc.pedometer.info;

/**
 * One day's step totals.
 */
public class StepInfo {
    private String date;
    private int step;
    private int calories;
    private float distance;
    private int sportTime;

    /**
     * The test expects a day stored with 6000 steps and 240f calories to come back as 6000 and
     * 240.
     */
    public StepInfo(String date, int step, int calories, float distance, int sportTime) {
        this.date = date;
        this.step = step;
        this.calories = calories;
        this.distance = distance;
        this.sportTime = sportTime;
    }

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }

    public int getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    public int getSportTime() {
        return sportTime;
    }
}
