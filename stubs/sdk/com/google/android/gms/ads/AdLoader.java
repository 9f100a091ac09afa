// Stand-in for the mobile ads SDK's native ad loader: it never fills. The app keeps no reference
// to its loader, so the last listener handed to one stays in lastListener, where a test's own
// call can report a load.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
	public static NativeContentAd.OnContentAdLoadedListener lastListener;

	public void loadAd(AdRequest request) {
	}

	public static class Builder {
		private final AdLoader loader = new AdLoader();

		public Builder(Context context, String adUnitId) {
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			lastListener = listener;
			return this;
		}

		public AdLoader build() {
			return loader;
		}
	}
}
