/* Stand-in for the OneSignal 3 push service (not served): what the user opened. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
