/*
 * Receives Firebase Cloud Messaging callbacks and passes each incoming message and each new
 * registration token straight to the shared PushNotificationService instance.
 */
package com.dradavex.services.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushNotificationService.instance.handleRemoteMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        PushNotificationService.instance.tokenChanged(s);
    }
}
