package com.weldevex.userdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for the personalisation SDK's user-data store, which no registry serves: app and
 * device data read from the context the engine was built with. It keeps no affinities.
 */
public class DYUserDataHandler {
    private static volatile Context sContext;

    private static final DYInnerUserDataGetterItf sInnerUserData = new DYInnerUserDataGetterItf() {
        @Override
        public String getHostingAppName() {
            Context context = sContext;
            return context == null ? null
                    : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        @Override
        public String getHostingAppVersion() {
            Context context = sContext;
            if (context == null) {
                return null;
            }
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public String getDeviceName() {
            return Build.MANUFACTURER + " " + Build.MODEL;
        }

        @Override
        public String getPlatformOS() {
            return "Android " + Build.VERSION.RELEASE;
        }

        @Override
        public String getUserAffinities() {
            return null;
        }
    };

    //called by the engine
    public static void setContext(Context context) {
        sContext = context;
    }

    //never null
    public static DYInnerUserDataGetterItf getInnerUserData() {
        return sInnerUserData;
    }
}
