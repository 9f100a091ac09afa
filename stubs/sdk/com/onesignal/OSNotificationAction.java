// Stand-in for the OneSignal push SDK's notification action: its type and the pressed button's id.
package com.onesignal;

public class OSNotificationAction {
	public ActionType type;
	public String actionID;

	public enum ActionType {
		Opened, ActionTaken
	}
}
