// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which can't be had here.
// The app only passes it on, so it has no members.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
