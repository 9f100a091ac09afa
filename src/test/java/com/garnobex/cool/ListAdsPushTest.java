/*
 * Checks the order of MyList's saved files, the pause between interstitial attempts, the banner
 * bar's visibility, the headline in the native ad cell, the splash starting MainActivity once its
 * interstitial loads, and what is logged for an opened notification. The ad and push libraries are
 * driven through their listeners and open calls directly, so no ad network is involved.
 */
package com.garnobex.cool;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 (my list), J12 (ads against the stand-ins) and J13 (push). */
public class ListAdsPushTest extends AppTest {
	@Test
	public void myListShowsTheSavedCreationsNewestFirst() throws Exception {
		// MyList reads the folder named by AdManager's appName, and this test expects that name to
		// be "Cool".
		File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cool");
		root.mkdirs();
		List<String> paths = new ArrayList<>();
		for (String name : new String[]{"300.jpg", "100.gif", "200.jpg"}) {
			File file = new File(root, name);
			assertTrue(file.createNewFile());
			// Each name holds its own time: 300.jpg gets 300,000,000 ms. Newest first is then 300,
			// 200, 100, which is paths 0, 2 and 1.
			file.setLastModified(Long.parseLong(name.substring(0, 3)) * 1000000L);
			paths.add(file.getPath());
		}
		MyList list = Robolectric.buildActivity(MyList.class).setup().get();
		// MyList sets the RecyclerView itself as its content, so it is the first child of the
		// content frame.
		RecyclerView grid = (RecyclerView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, grid.getAdapter().getItemCount());
		assertEquals(Arrays.asList(paths.get(0), paths.get(2), paths.get(1)), list.savedFiles());
	}

	@Test
	public void afterAnInterstitialIsTriedNoOtherIsForTwentySeconds() {
		AdManager ads = AdManager.getInstance();
		ads.loadGoogleInterstitial(RuntimeEnvironment.getApplication());
		// The loop stops as soon as canShowAd turns false, with 64 calls as the limit.
		for (int i = 0; i < 64 && ads.canShowAd; i++)
			ads.showInterstitial(RuntimeEnvironment.getApplication(), true);
		assertFalse(ads.canShowAd);
		Object tried = ads.googleInterstitial;
		// At 19 seconds, further calls must leave the same interstitial in place. After 2 more
		// seconds, 21 in all, canShowAd is true again, and the next attempts replace the
		// interstitial.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		for (int i = 0; i < 16; i++)
			ads.showInterstitial(RuntimeEnvironment.getApplication(), true);
		assertSame(tried, ads.googleInterstitial);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ads.canShowAd);
		for (int i = 0; i < 64 && ads.canShowAd; i++)
			ads.showInterstitial(RuntimeEnvironment.getApplication(), true);
		assertNotSame(tried, ads.googleInterstitial);
	}

	@Test
	public void theBannerBarShowsWhenTheBannerReportsALoad() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		FrameLayout bar = (FrameLayout) crop.findViewById(R.id.adbar);
		// The bar starts GONE and becomes VISIBLE only after the banner's listener reports a load
		// and the main looper runs.
		assertEquals(View.GONE, bar.getVisibility());
		AdView banner = (AdView) bar.getChildAt(0);
		banner.getAdListener().onAdLoaded();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void aNativeAdReportedThroughTheLoaderShowsItsHeadlineInTheAdCell() throws Exception {
		MainActivity main = MainActivityTest.start();
		Start.layOut();
		View adCell = null;
		// The ad cell is the laid-out child whose adbar is visible. The loader's last listener is
		// then given a content ad with a headline and no images.
		for (int i = 0; i < main.gridView.getChildCount(); i++)
			if (main.gridView.getChildAt(i).findViewById(R.id.adbar).getVisibility() == View.VISIBLE)
				adCell = main.gridView.getChildAt(i);
		AdLoader.lastListener.onContentAdLoaded(new NativeContentAd() {
			public CharSequence getHeadline() {
				return "Cool Pro";
			}

			public List<NativeAd.Image> getImages() {
				return new ArrayList<>();
			}
		});
		TextView headline = (TextView) adCell.findViewById(R.id.contentad_headline);
		assertEquals("Cool Pro", headline.getText().toString());
		// shownHeight checks that the headline is visible and laid out, not only that its text is
		// set.
		assertTrue(shownHeight(headline) > 0);
	}

	@Test
	public void theSplashInterstitialLoadingBeforeTheClockEndsStartsMainActivityAtOnce() {
		SPlash splash = Robolectric.buildActivity(SPlash.class).setup().get();
		// Reporting the interstitial as loaded ends the splash before its progress reaches 100:
		// MainActivity starts and the splash finishes.
		InterstitialAd.lastListener.onAdLoaded(null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(splash.progress < 100);
	}

	@Test
	public void anOpenedNotificationLogsItsCustomKeyAndThePressedButton() throws Exception {
		OSNotificationOpenResult opened = new OSNotificationOpenResult();
		opened.notification.payload.additionalData = new JSONObject().put("customkey", "sale");
		opened.action.type = OSNotificationAction.ActionType.Opened;
		// An Opened action with a customkey logs one line. Then, with additionalData null and an
		// ActionTaken action, the second line logs only the pressed button's id.
		OneSignal.open(opened);
		assertEquals(1, ShadowLog.getLogsForTag("OneSignalExample").size());
		assertEquals("customkey set with value: sale", ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
		opened.notification.payload.additionalData = null;
		opened.action.type = OSNotificationAction.ActionType.ActionTaken;
		opened.action.actionID = "later-button";
		OneSignal.open(opened);
		assertEquals("Button pressed with id: later-button", ShadowLog.getLogsForTag("OneSignalExample").get(1).msg);
	}
}
