/*
 * Carries one dynamic heart-rate test as a mutable bean: two strings for when it ran and five ints
 * for its duration and its current, average, highest and lowest rates, each with a plain getter
 * and setter.
 */
package com.yc.pedometer.info;

/**
 * One dynamic rate test: when it ran, how long, and its rates.
 */
public class RateDynamicHistoryInfo {
    /**
     * There is no constructor, so the strings start null and the ints start at 0 until set; a
     * reader cannot tell an unset rate from a reading of 0.
     */
    private String calendar;
    private String theTime;
    private int currentRate;
    private int testTime;
    private int averageRate;
    private int highestRate;
    private int lowestRate;

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getTheTime() {
        return theTime;
    }

    public void setTheTime(String theTime) {
        this.theTime = theTime;
    }

    public int getCurrentRate() {
        return currentRate;
    }

    public void setCurrentRate(int currentRate) {
        this.currentRate = currentRate;
    }

    public int getTestTime() {
        return testTime;
    }

    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    public int getAverageRate() {
        return averageRate;
    }

    public void setAverageRate(int averageRate) {
        this.averageRate = averageRate;
    }

    public int getHighestRate() {
        return highestRate;
    }

    public void setHighestRate(int highestRate) {
        this.highestRate = highestRate;
    }

    public int getLowestRate() {
        return lowestRate;
    }

    public void setLowestRate(int lowestRate) {
        this.lowestRate = lowestRate;
    }
}
