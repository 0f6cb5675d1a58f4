package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK's entry class, which no registry serves: with() logs the
 * kits the app starts and reports nothing anywhere.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    /**
     * Starts the given kits once; later calls return the first instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            for (Kit kit : kits) {
                Log.d(TAG, "kit started: " + kit.getIdentifier());
            }
        }
        return sInstance;
    }
}
