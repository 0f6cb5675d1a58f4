package com.google.firebase.messaging;

/**
 * Stand-in for the push-messaging library's message type: the served library can't share the
 * class path with the app's Google Analytics 8.4.0. Only DYApi.handlePushNotificationMessage
 * names it, and nothing in the app receives pushes, so it is a plain type.
 */
public class RemoteMessage {
}
