/*
 * Receives Firebase Cloud Messaging messages and passes each one straight to the base service,
 * adding no handling of its own.
 */
package com.gartenix.lagoonatv.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessageReceiver extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
    }


}
