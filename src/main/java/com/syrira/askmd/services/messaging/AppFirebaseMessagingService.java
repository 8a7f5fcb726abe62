package com.syrira.askmd.services.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FirebaseMessagingService extension to receive messages. Received messages are passed on to the
 * base implementation.
 */
public final class AppFirebaseMessagingService extends FirebaseMessagingService {

//region Event Handlers

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Only delegates to the base implementation; this subclass adds no handling of message
        // contents.
        super.onMessageReceived(message);
    }

//endregion
}
