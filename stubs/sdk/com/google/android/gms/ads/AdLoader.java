// Stand-in for the mobile ads SDK's native ad loader: it keeps the listener and never fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
	NativeContentAd.OnContentAdLoadedListener listener;

	public void loadAd(AdRequest request) {
	}

	public static class Builder {
		private final AdLoader loader = new AdLoader();

		public Builder(Context context, String adUnitId) {
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			loader.listener = listener;
			return this;
		}

		public AdLoader build() {
			return loader;
		}
	}
}
