package com.weldevex.userdata;

/**
 * Stand-in for the personalisation SDK's view of the app and device, which no registry serves.
 */
public interface DYInnerUserDataGetterItf {

    String getHostingAppName();

    String getHostingAppVersion();

    String getDeviceName();

    String getPlatformOS();

    //the user's affinities as JSON text, null when none are known
    String getUserAffinities();
}
