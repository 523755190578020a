/*
 * Holds today's and tomorrow's forecast for one city as nine strings filled through setters; it
 * has no getters, so nothing in it reads the fields back.
 */
package com.yc.pedometer.weather;

/**
 * Today's and tomorrow's forecast of one city, as GetWeather parses it.
 */
public class WeatherInfo {
    /**
     * Every value is text, temperatures and air readings included, so no number is parsed here and
     * any field never set stays null.
     */
    private String todayWeather;
    private String todayCurrentWeather;
    private String todayTmpMax;
    private String todayTmpMin;
    private String todayPM25;
    private String todayAqi;
    /**
     * The tommorrow spelling is part of the setter names, so callers must use it as written.
     */
    private String tommorrowWeather;
    private String tommorrowTmpMax;
    private String tommorrowTmpMin;

    public void setTodayWeather(String todayWeather) {
        this.todayWeather = todayWeather;
    }

    public void setTodayCurrentWeather(String todayCurrentWeather) {
        this.todayCurrentWeather = todayCurrentWeather;
    }

    public void setTodayTmpMax(String todayTmpMax) {
        this.todayTmpMax = todayTmpMax;
    }

    public void setTodayTmpMin(String todayTmpMin) {
        this.todayTmpMin = todayTmpMin;
    }

    public void setTodayPM25(String todayPM25) {
        this.todayPM25 = todayPM25;
    }

    public void setTodayAqi(String todayAqi) {
        this.todayAqi = todayAqi;
    }

    public void setTommorrowWeather(String tommorrowWeather) {
        this.tommorrowWeather = tommorrowWeather;
    }

    public void setTommorrowTmpMax(String tommorrowTmpMax) {
        this.tommorrowTmpMax = tommorrowTmpMax;
    }

    public void setTommorrowTmpMin(String tommorrowTmpMin) {
        this.tommorrowTmpMin = tommorrowTmpMin;
    }
}
