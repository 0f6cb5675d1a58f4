package com.caldalin.webtrekksdk.Utils;

import android.util.Log;

public class CaldalinLogging {

    public static final String logTag = "CaldalinSDK";

    /**
     * Volatile so that a change made through setIsLogging on one thread is seen by log calls on
     * other threads.
     */
    public static volatile boolean isLogging = true;

    /**
     * These methods are methods for logging to logcat
     */
    public static void log(String message){
        if (isLogging) Log.d(logTag, message);
    }

    public static void log(String message, Throwable throwable){
        if (isLogging) Log.d(logTag, message, throwable);
    }

    /**
     * Checks, if logging is enabled or disabled
     */
    public static boolean isLogging() {
        return isLogging;
    }

    /**
     * Sets, if logging is enabled or disabled
     */
    public static void setIsLogging(boolean isLogging) {
        CaldalinLogging.isLogging = isLogging;
    }
}
