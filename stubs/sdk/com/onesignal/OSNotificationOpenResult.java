// Stand-in for the OneSignal push SDK's open result: the notification and the action taken.
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification = new OSNotification();
	public OSNotificationAction action = new OSNotificationAction();
}
