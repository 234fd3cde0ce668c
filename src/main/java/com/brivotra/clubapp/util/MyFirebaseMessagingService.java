/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is stored in the
 * "deviceToken" preferences, and a message with a data payload becomes a local notification
 * through MyNotificationManager. The data map is copied into a JSONObject, and
 * sendPushNotification picks the activity to open from its "location" value. Messages that carry
 * only a notification part are logged and produce nothing here, and parse failures are logged
 * before the message is dropped.
 */
package com.brivotra.clubapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivotra.clubapp.activities.ActivityFeed;
import com.brivotra.clubapp.activities.DealsActivity;
import com.brivotra.clubapp.activities.EventsActivity;
import com.brivotra.clubapp.activities.GalleryActivity;
import com.brivotra.clubapp.activities.NewBirthdayActivity;
import com.brivotra.clubapp.activities.NewsletterActivity;
import com.brivotra.clubapp.activities.NotificationActivity;
import com.brivotra.clubapp.activities.PollingActivity;
import com.brivotra.clubapp.activities.PromotionsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        // This is "deviceToken", separate from the "userDetails" file where AppUpdate reads the
        // login token.
        SharedPreferences tokenSP = getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSP.edit();
        // After both applies the file holds only the "token" key; any other key stored there is
        // removed.
        editor.clear();
        editor.apply();

        editor.putString("token", token);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("Message Here", "here");

        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The data payload takes precedence: when it is present, the notification part is only
        // logged above and never shown here.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Firebase data values are strings, so each getString below reads the text exactly
                // as sent.
                JSONObject json = new JSONObject(remoteMessage.getData());
                sendPushNotification(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }else if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON " + json.toString());
        try {
            Log.e("Data-->", json.toString());

            // title, message and location are all required; if any is missing, JSONException is
            // thrown and no notification is posted.
            String title = json.getString("title");
            String message = json.getString("message");

            String location = json.getString("location");

            MyNotificationManager myNotificationManager = new MyNotificationManager(getApplicationContext());

            Intent resultIntent;

            Log.e("location-->", location);

            // This compares the raw text before trimming. "null" goes to NotificationActivity, but
            // " null" reaches parseInt, throws NumberFormatException, is caught by the generic
            // catch, and nothing is shown.
            if (!location.equals("null")) {
                // Trimmed text is parsed, so " 10 " gives 10 and opens NewsletterActivity. Values
                // 7, 8, 9 and any other number without a case fall to NotificationActivity.
                switch (Integer.parseInt(location.trim())) {
                    case 1:
                        resultIntent = new Intent(getApplicationContext(), EventsActivity.class);
                        break;
                    case 2:
                        resultIntent = new Intent(getApplicationContext(), NewBirthdayActivity.class);
                        break;
                    case 3:
                        resultIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                        break;
                    case 4:
                        resultIntent = new Intent(getApplicationContext(), DealsActivity.class);
                        break;
                    case 5:
                        resultIntent = new Intent(getApplicationContext(), PromotionsActivity.class);
                        break;
                    case 6:
                        resultIntent = new Intent(getApplicationContext(), PollingActivity.class);
                        break;
                    case 10:
                        resultIntent = new Intent(getApplicationContext(), NewsletterActivity.class);
                        break;
                    case 11:
                        resultIntent = new Intent(getApplicationContext(), ActivityFeed.class);
                        break;
                    default:
                        resultIntent = new Intent(getApplicationContext(), NotificationActivity.class);
                        break;
                }

                // Every branch ends in showBigNotification; only the target activity differs.
                myNotificationManager.showBigNotification(title, message, resultIntent);

            } else {
                myNotificationManager.showBigNotification(title, message, new Intent(getApplicationContext(), NotificationActivity.class));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
}
