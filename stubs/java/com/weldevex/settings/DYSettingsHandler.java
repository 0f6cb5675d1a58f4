package com.weldevex.settings;

import android.content.Context;

/**
 * Stand-in for the personalisation SDK's settings, which no registry serves. Holds the address of
 * the recommendation server: SharedPreferences "dy_settings", key "rcom_url" (tests and the start
 * command point it at the server replacement), else DEFAULT_RCOM_URL. The log-file settings are
 * kept in memory only; the stand-in writes no log file.
 */
public class DYSettingsHandler {
    public static final String PREFS_NAME = "dy_settings";
    public static final String KEY_RCOM_URL = "rcom_url";
    public static final String DEFAULT_RCOM_URL = "https://rcom.recommendation.example/v1/recommend";

    private static final Settings sSettings = new Settings();

    public static class Settings {
        private volatile int mWriteLogToFile = 0;

        //1 when the SDK log is written to a file
        public int getWriteLogToFile() {
            return mWriteLogToFile;
        }
    }

    public static Settings getSettings() {
        return sSettings;
    }

    public static void setForceWriteLogTofile() {
        sSettings.mWriteLogToFile = 1;
    }

    //read on every request, so a changed setting applies to the next one
    public static String getRcomUrl(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_RCOM_URL, DEFAULT_RCOM_URL);
    }
}
