/*
 * Keeps the app's ad state in one shared instance from getInstance: it places a Google banner,
 * loads Google and Facebook interstitials, and shows one of them under random gating and a
 * 20-second cooldown. showInterstitial checks canShowAd and picks a network. The chosen show
 * method flips a second coin, starts the cooldown, shows the ad only if it has finished loading,
 * and then requests a fresh one. canShowAd is the shared state: startCooldown clears it and the
 * timer's onFinish sets it again. Nothing is displayed unless the matching load method has run
 * earlier.
 */
package com.garnobex.cool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.garnobex.helper.AdLoadListener;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class AdManager {
	// Design screen resolution
	public int designWidth = 720;
	public int designHeight = 1280;

	/**
	 * Field initializers run in order, so designWidth and designHeight are already set here:
	 * 720*400/720 = 400 and 1280*400/1280 = 400. Changing the design fields later does not update
	 * these.
	 */
	public int adWidth = (designWidth * 400) / 720;
	public int adHeight = (designHeight * 400) / 1280;

	public String appName = "Cool";

	public String firstAdId, secondAdId;

	public String[] fbPlacementIds;

	public String[] googlePlacementIds;

	public ArrayList<String> pendingAds = new ArrayList<String>();
	public int adCount = 0;

	public int adInterval = 18;

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	public static AdManager instance;

	/**
	 * Null until loadFbInterstitial runs, and replaced with a new object on each load.
	 */
	InterstitialAd fbInterstitial;

	// Cleared by startCooldown until the cooldown timer finishes
	boolean canShowAd = true;
	CountDownTimer cooldownTimer = null;

	// Timer to restrict subsequent ads
	public void startCooldown() {
		try {
			// Cancels any running timer so a second call restarts the full 20-second window,
			// instead of an older timer re-enabling ads early.
			if (cooldownTimer != null) {
				cooldownTimer.cancel();
				cooldownTimer = null;
			}
		} catch (Exception e) {}
		canShowAd = false;
		// 20000 ms total with 1000 ms ticks; the ticks are ignored and only onFinish matters.
		cooldownTimer = new CountDownTimer(20000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				canShowAd = true;
			}
		};
		cooldownTimer.start();
	}

	// Google interstitial
	com.google.android.gms.ads.InterstitialAd googleInterstitial = null;

	public static AdManager getInstance() {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	/**
	 * Creates the banner with the unit id from resources and SMART_BANNER size, and pins it
	 * bottom-centre in the container. The listener is given the context and handler passed in.
	 */
	public void loadBanner(Context context, FrameLayout adContainer, Handler handler) {
		// Create banner ad
		AdView adView = new AdView(context);
		adView.setAdUnitId(context.getResources().getString(R.string.google_banner));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdLoadListener(context, handler));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		adContainer.addView(adView, layoutParams);
		AdRequest adRequestBuilder = new AdRequest.Builder().build();
		adView.loadAd(adRequestBuilder);
	}

	// Shows an interstitial unless in cooldown; Google is forced or picked at random
	public void showInterstitial(Context context, boolean isGoogleInterstitial) {
		// During cooldown the call is dropped with no retry.
		if (canShowAd) {
			if (isGoogleInterstitial) {
				showGoogleInterstitial(context);
			} else {
				// Without forcing, each network is picked half the time, and each show method
				// flips its own coin, so a call tries Google 1/4 of the time, Facebook 1/4, and
				// nothing 1/2.
				Random rand = new Random();
				int value = rand.nextInt(2);
				if (value == 1) {
					showGoogleInterstitial(context);
				} else {
					showFbInterstitial(context);
				}
			}
		}
	}

	public void loadFbInterstitial(Context context) {
		try {
			fbInterstitial = new InterstitialAd(context, context.getResources().getString(R.string.fb_interstitial));
			fbInterstitial.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cooldown starts even when no ad is loaded, so a failed attempt still blocks ads for 20
	 * seconds.
	 */
	void showFbInterstitial(Context context) {
		Random rand = new Random();
		int value = rand.nextInt(2);
		if (value == 1) {
			startCooldown();
			try {
				if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
					fbInterstitial.show();
				}
			} catch (Exception e) {
			}
			// Reloads whether or not an ad was shown, replacing the current object.
			loadFbInterstitial(context);
		}
	}

	public void showGoogleInterstitial(Context context) {
		Random rand = new Random();
		int value = rand.nextInt(2);
		if (value == 1) {
			startCooldown();
			try {
				// An unloaded ad is skipped silently; the cooldown has already started and a new
				// load follows.
				if (googleInterstitial != null && googleInterstitial.isLoaded()) {
					googleInterstitial.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadGoogleInterstitial(context);
		}
	}

	public void loadGoogleInterstitial(Context context) {
		// Each call builds a new InterstitialAd, discarding the previous one and anything it had
		// loaded.
		googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
		googleInterstitial.setAdUnitId(context.getResources().getString(R.string.google_interstitial));
		AdRequest adRequestBuilder = new AdRequest.Builder().build();
		googleInterstitial.loadAd(adRequestBuilder);
	}

	// Return true if mobile or wifi network is connected
	public boolean isNetworkConnected(Context context) {
		// A null context reports no connection.
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		// Only mobile and Wi-Fi types are checked. Either one in the CONNECTED state gives true,
		// and any other network type counts as disconnected.
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
			isConnected = true;
		}
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			isConnected = true;
		}

		return isConnected;
	}
}
