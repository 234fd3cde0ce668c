/*
 * Calls MyFirebaseMessagingService directly: onNewToken stores the token in the deviceToken
 * preferences, and onMessageReceived turns a data message with title, message and location into a
 * notification on the ega channel whose content intent opens a screen chosen by location. Messages
 * lacking a usable location or any data post nothing.
 */
package com.brivotra.clubapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivotra.clubapp.activities.ActivityFeed;
import com.brivotra.clubapp.activities.EventsActivity;
import com.brivotra.clubapp.activities.NotificationActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void createService() {
        // create runs the service's onCreate, as the system would before any message.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void receive(String location) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Fellowship night");
        data.put("message", "Friday at 7 pm in the club hall");
        if (location != null) {
            data.put("location", location);
        }
        service.onMessageReceived(new RemoteMessage("club", data, null));
    }

    @Test
    public void aNewTokenReplacesWhatDeviceTokenHeld() {
        SharedPreferences tokens = service.getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
        // The stale key shows onNewToken replaces the whole file, not just token.
        tokens.edit().putString("token", "old").putString("stale", "x").apply();

        service.onNewToken("new-token");

        assertEquals(Collections.singletonMap("token", "new-token"), tokens.getAll());
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensItsLocation() {
        // Location to expected screen: unlisted values such as 42 and the string null fall back to
        // NotificationActivity.
        String[][] screens = {
                {"1", EventsActivity.class.getName()},
                {"11", ActivityFeed.class.getName()},
                {"null", NotificationActivity.class.getName()},
                {"42", NotificationActivity.class.getName()}};
        for (String[] screen : screens) {
            // Cleared so get(0) is this message's notification.
            notifications.cancelAll();
            receive(screen[0]);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);

            assertEquals("ega", notification.getChannelId());
            // The channel must exist as well as be named on the notification.
            assertNotNull(notifications.getNotificationChannel("ega"));
            assertEquals("Fellowship night", shadowOf(notification).getContentTitle());
            assertEquals("Friday at 7 pm in the club hall", shadowOf(notification).getContentText());
            assertEquals(screen[1], shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void messagesWithoutAUsableLocationOrDataPostNothing() {
        receive(null);
        // A word rather than a number is not a usable location.
        receive("events");
        // An empty data map posts nothing even with the third argument set.
        service.onMessageReceived(new RemoteMessage("club", Collections.emptyMap(), "Fellowship night"));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
