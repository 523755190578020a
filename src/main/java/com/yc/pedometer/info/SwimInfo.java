/*
 * Holds one day's swim, one field per column of swim_total_table except id. The time, stroke count
 * and calories are ints fixed by the constructor and only read back.
 */
package com.yc.pedometer.info;

/**
 * One day's swim: minutes, strokes and calories.
 */
public class SwimInfo {
    private String date;
    private int time;
    private int swimStrokeCount;
    private int calories;

    public SwimInfo(String date, int time, int swimStrokeCount, int calories) {
        this.date = date;
        this.time = time;
        this.swimStrokeCount = swimStrokeCount;
        this.calories = calories;
    }

    public String getDate() {
        return date;
    }

    public int getTime() {
        return time;
    }

    public int getSwimStrokeCount() {
        return swimStrokeCount;
    }

    public int getCalories() {
        return calories;
    }
}
