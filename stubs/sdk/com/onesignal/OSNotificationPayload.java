// Stand-in for the OneSignal push SDK's notification payload: the additional data sent with it.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
	public JSONObject additionalData;
}
