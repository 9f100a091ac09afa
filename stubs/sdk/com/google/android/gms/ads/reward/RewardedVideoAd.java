// Stand-in for the mobile ads SDK's rewarded video ad. It never loads or rewards by itself: a
// test's own call sets loaded or reports to the kept listener. loads counts the load requests it
// was handed.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	public RewardedVideoAdListener listener;
	public boolean loaded;
	public int loads;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		loads++;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
	}
}
