package com.yc.peddemo.utils;

/**
 * Names shared by the app's parts.
 */
public class GlobalVariable {
    /** The settings preferences: running day totals, day markers and the weather forecast. */
    public static final String SettingSP = "setting_sp";
}
