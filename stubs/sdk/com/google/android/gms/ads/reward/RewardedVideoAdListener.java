// Stand-in for the mobile ads SDK's rewarded video listener; onRewarded is the reward.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdOpened();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewarded(RewardItem rewardItem);

	void onRewardedVideoStarted();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoCompleted();
}
