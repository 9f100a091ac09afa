// Stand-in for the OneSignal push SDK's open result: the notification (a) and the action (b);
// the notification's payload (d) holds the additional data (f).
package com.onesignal;

import org.json.JSONObject;

public class y {
	public Notification a = new Notification();
	public x b = new x();

	public static class Notification {
		public Payload d = new Payload();
	}

	public static class Payload {
		public JSONObject f;
	}
}
