// Stand-in for OneSignal's event handed to OSRemoteNotificationReceivedHandler for a push.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    // The stand-in draws no notification of its own, so completing the event has nothing to show.
    public void complete(OSNotification notification) {
    }
}
