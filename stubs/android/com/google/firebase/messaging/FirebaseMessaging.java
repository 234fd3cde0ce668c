/*
 * Stand-in for Firebase Cloud Messaging, which needs the app's Firebase project credentials that
 * the code doesn't hold. No messaging server can be reached here, so no token is ever handed out.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("No messaging server can be reached"));
    }
}
