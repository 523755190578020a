/*
 * Holds one night's sleep as four strings set through setters, and their form depends on the
 * caller: for one night the test expects deep sleep as "0小时30分钟" from startSyncSleep but as "0.30"
 * from getSleepByDate.
 */
package com.SelviRia.data;

/**
 * One night's sleep, as onSyncSleep and OnGetSleepDate report it.
 */
public class BleSleep {
    private String sleep;
    private String sleepDeep;
    private String sleepLight;
    private String sleepAwake;

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public void setSleepDeep(String sleepDeep) {
        this.sleepDeep = sleepDeep;
    }

    public void setSleepLight(String sleepLight) {
        this.sleepLight = sleepLight;
    }

    public void setSleepAwake(String sleepAwake) {
        this.sleepAwake = sleepAwake;
    }
}
