/*
 * Posts one system notification through the application instance. Tapping it opens
 * Fragment_OutletSale and passes the chosen NotificationAction as a string extra. The two public
 * flags are state held here for callers.
 */
package com.seldevel.android.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.seldevel.android.R;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_OutletSale;

public class NotificationHelper {

    public static boolean flag_sentNotification = false;

    public static boolean flag_showedExpiration = false;

    public static void sendNotification(String title,String explanation, String message, final NotificationAction action){

        NotificationManager notificationManager = (NotificationManager) App_Seldevel.Instance.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent notificationIntent = new Intent(App_Seldevel.Instance, Fragment_OutletSale.class);
        // The receiver gets the enum constant's name, "showBasket" or "askForReservation", under
        // the key "action".
        notificationIntent.putExtra("action",action.toString());

        // A request code based on the time gives each notification its own PendingIntent.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent pIntent = PendingIntent.getActivity(App_Seldevel.Instance, requestID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The collapsed view shows explanation, and BigTextStyle shows the longer message when it
        // is expanded; auto-cancel removes it once tapped.
        Notification n  = new Notification.Builder(App_Seldevel.Instance)
                .setContentTitle(title)
                .setContentText(explanation)
                .setSmallIcon(R.drawable.quick_shop)
                .setContentIntent(pIntent)
                .setSound(notification)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true).build();
        // A fixed id of 0 means each new notification replaces the previous one.
        notificationManager.notify(0,n);

    }

    public enum NotificationAction{
        showBasket,
        askForReservation

    }
}
