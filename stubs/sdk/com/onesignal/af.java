// Stand-in for the OneSignal push SDK's entry point (not served), under the names its callers
// use: init keeps the open handler, and open(result) hands an opened notification to it.
package com.onesignal;

import android.content.Context;

public class af {
	static f openedHandler;

	public static Builder a(Context context) {
		return new Builder();
	}

	public static void open(y result) {
		if (openedHandler != null)
			openedHandler.a(result);
	}

	public interface f {
		void a(y result);
	}

	public static class Builder {
		private f handler;

		public Builder a(f handler) {
			this.handler = handler;
			return this;
		}

		public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
			return this;
		}

		public void a() {
			openedHandler = handler;
		}
	}
}
