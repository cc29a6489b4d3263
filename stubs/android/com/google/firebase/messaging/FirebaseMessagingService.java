// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain bound-less Service whose
// callbacks are called by whoever delivers messages or tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
