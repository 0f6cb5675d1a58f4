package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the crash-reporting kit, which no registry serves: a kit that Fabric.with accepts;
 * crashes are left to the platform.
 */
public class Crashlytics extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.android";
    }
}
