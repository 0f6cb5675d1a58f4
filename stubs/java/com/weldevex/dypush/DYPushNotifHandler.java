package com.weldevex.dypush;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.weldevex.dylogger.DYLogger;

import org.json.JSONObject;

/**
 * Stand-in for the personalisation SDK's push handler, which no registry serves. The app receives
 * no pushes, so messages are only logged and no click report is made.
 */
public class DYPushNotifHandler {
    private static final DYPushNotifHandler sInstance = new DYPushNotifHandler();

    public static DYPushNotifHandler getInstance() {
        return sInstance;
    }

    public void handlePushMessage(RemoteMessage message, Context context) {
        DYLogger.d("push message ignored: ", message);
    }

    //null: the stand-in's notifications carry no report data
    public static JSONObject extractDataForClickReport(Bundle bundle) {
        return null;
    }

    public static void sendReport(JSONObject data) {
        DYLogger.d("push click report ignored: ", data);
    }
}
