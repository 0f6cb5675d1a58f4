package com.weldevex.dylogger;

import android.os.SystemClock;
import android.util.Log;

import com.weldevex.dyutils.str.DYStrUtils;

/**
 * Stand-in for the personalisation SDK's logger, which no registry serves: logcat logging under
 * the tag "DYLogger"; each call joins its arguments into one line. Developer logs are shown only
 * after setShowDeveloperLogs(true).
 */
public class DYLogger {
    private static final String TAG = "DYLogger";

    private static final long sStartTime = SystemClock.elapsedRealtime();
    private static volatile boolean sShowDeveloperLogs = false;

    public static void d(Object... parts) {
        Log.d(TAG, DYStrUtils.buildStr(parts));
    }

    public static void v(Object... parts) {
        Log.v(TAG, DYStrUtils.buildStr(parts));
    }

    public static void developer(Object... parts) {
        if (sShowDeveloperLogs) {
            Log.i(TAG, DYStrUtils.buildStr(parts));
        }
    }

    public static void setShowDeveloperLogs(boolean show) {
        sShowDeveloperLogs = show;
    }

    //milliseconds since the SDK classes were loaded
    public static long getTimeSinceStartImMillis() {
        return SystemClock.elapsedRealtime() - sStartTime;
    }

    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
