// Stand-in for the Facebook audience network SDK's banner: it never fills and, like an unfilled
// banner, takes no room (a FrameLayout with no children wraps to 0).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, String placementId, AdSize size) {
		super(context);
	}

	public void loadAd() {
	}
}
