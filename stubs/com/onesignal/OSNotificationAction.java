/* Stand-in for the OneSignal 3 push service (not served): how a notification was opened. */
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
}
