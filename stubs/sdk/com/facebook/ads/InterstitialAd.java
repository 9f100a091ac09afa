// Stand-in for the Facebook audience network SDK's interstitial: it never loads by itself. The
// app keeps no reference to the splash's interstitial, so the last listener handed to one stays
// in lastListener, where a test's own call can report a load.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	public static InterstitialAdListener lastListener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		lastListener = listener;
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void show() {
	}
}
