// Stand-in for the OneSignal push SDK's notification action: its type (a) and button id (b).
package com.onesignal;

public class x {
	public a_2 a;
	public String b;

	public enum a_2 {
		Opened, ActionTaken
	}
}
