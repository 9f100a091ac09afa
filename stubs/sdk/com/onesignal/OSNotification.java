// Stand-in for the OneSignal push SDK's notification: its payload.
package com.onesignal;

public class OSNotification {
	public OSNotificationPayload payload = new OSNotificationPayload();
}
