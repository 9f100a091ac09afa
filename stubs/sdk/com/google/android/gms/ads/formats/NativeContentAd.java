// Stand-in for the mobile ads SDK's native content ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
	public abstract CharSequence getHeadline();

	public abstract List<NativeAd.Image> getImages();

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
