/*
 * Posts local notifications that open a given activity when tapped. showBigNotification wraps the
 * intent in an immutable PendingIntent and builds a grouped summary notification with the default
 * sound. It then makes sure the "ega" channel exists on Android 8.0+ and posts the notification
 * under an id taken from the current time. mCtx is kept from construction and used for every
 * system call.
 */
package com.brivotra.clubapp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brivotra.clubapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class MyNotificationManager {

    private Context mCtx;

    private static final String GROUP_KEY = "ega";

    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void showBigNotification(String title, String message, Intent intent) {
        // Every call uses request code 0. An existing PendingIntent for an equal intent (extras
        // are not compared) is returned as it is.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mCtx,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE
                );

        // On Android 8.0+ the notification is posted on the channel "ega", created below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, GROUP_KEY);

        // On Android 8.0+ the channel's sound applies in place of this one.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification;

        // The later setWhen with the current time overrides setWhen(0). Every notification is
        // marked as the summary of group "ega".
        notification = mBuilder
                .setSmallIcon(getNotificationIcon()).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setSound(alarmSound)
                .setChannelId(GROUP_KEY)
                .setContentText(message)
                .setGroup(GROUP_KEY)
                .setGroupSummary(true)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setShowWhen(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0+ the channel must exist before notify or nothing is shown. Creating
            // an existing channel again does not reset the user's settings for it.
            notificationManager.createNotificationChannel(new NotificationChannel(GROUP_KEY, mCtx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Casting the long keeps only its low 32 bits, so the id can be negative. Ids differ from
        // one millisecond to the next, so each call adds a new notification instead of replacing
        // the last.
        int notificationId = (int) System.currentTimeMillis();

        notificationManager.notify(notificationId, notification);
    }

    //The method will return Bitmap from an image URL
    private Bitmap getBitmapFromURL(String imageUrl) {
        // Blocks on the network and returns null on IOException; decodeStream also returns null
        // for data it cannot decode.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns R.mipmap.ic_notifications on every API level, since both branches give the same
     * value.
     */
    private int getNotificationIcon() {
        int notificationIcon = R.mipmap.ic_notifications;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return notificationIcon;
        }

        return notificationIcon;
    }
}
