// Stand-in for the OneSignal push SDK's entry point (not served): init keeps the open handler,
// and open(result) hands an opened notification to it.
package com.onesignal;

import android.content.Context;

public class OneSignal {
	static NotificationOpenedHandler openedHandler;

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static void open(OSNotificationOpenResult result) {
		if (openedHandler != null)
			openedHandler.notificationOpened(result);
	}

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public static class Builder {
		private NotificationOpenedHandler handler;

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			this.handler = handler;
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
			return this;
		}

		public void init() {
			openedHandler = handler;
		}
	}
}
