// Stand-in for the mobile ads SDK's banner view. It never fills by itself: it keeps the listener
// it is given, so that a test's own call can report a load.
// Like an unfilled banner it takes no room: a FrameLayout with no children wraps to 0.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener getAdListener() {
		return listener;
	}

	public void loadAd(AdRequest request) {
	}
}
