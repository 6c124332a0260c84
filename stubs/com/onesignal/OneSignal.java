/*
 * Stand-in for the OneSignal 3 push service (not served): init() keeps the opened-notification
 * handler, so that a run can hand it a notification as the service does when a user taps one;
 * sendTag keeps the tags.
 */
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;
    private static final Map<String, String> tags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static synchronized void sendTag(String key, String value) {
        // Tags stay in memory here; OneSignal sends them to its service.
        tags.put(key, value);
    }

    public static synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    /** What the push service does when the user taps a notification. */
    public static void notificationOpened(OSNotificationOpenResult result) {
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
