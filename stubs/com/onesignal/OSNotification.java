/* Stand-in for the OneSignal 3 push service (not served): a received notification. */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
