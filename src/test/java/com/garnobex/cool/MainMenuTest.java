/*
 * Checks the menus around the effect grid: unlocking a locked cell through VideoScreen's reward,
 * VideoScreen's watch button and its retry timing, the drawer rows and app list, and the exit
 * dialog on back. The grid helpers come from MainActivityTest. The VideoScreen result is carried
 * back by hand with receiveResult, because Robolectric does not pass one activity's result to
 * another by itself.
 */
package com.garnobex.cool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnobex.helper.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.garnobex.cool.MainActivityTest.cell;
import static com.garnobex.cool.MainActivityTest.locked;
import static com.garnobex.cool.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 (unlocking through VideoScreen), J5 (the drawer) and J6 (the exit dialog). */
public class MainMenuTest extends AppTest {
	/**
	 * Prefix of the store links the app starts; the package id is appended to it.
	 */
	static final String STORE = "market://details?id=";

	/**
	 * Builds VideoScreen from the intent the grid started and runs its full setup.
	 */
	static VideoScreen video(Intent intent) {
		return Robolectric.buildActivity(VideoScreen.class, intent).setup().get();
	}

	@Test
	public void aRewardUnlocksTheCellAndSavesTheFlagsWhileCloseKeepsItLocked() throws Exception {
		MainActivity main = start();
		cell(main, 4).performClick();
		ShadowActivity.IntentForResult toVideo = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(VideoScreen.class.getName(), toVideo.intent.getComponent().getClassName());
		VideoScreen closed = video(toVideo.intent);
		// Closing without a reward: the result code the screen set is handed back to MainActivity,
		// and the cell stays locked.
		closed.findViewById(R.id.later).performClick();
		shadowOf(main).receiveResult(toVideo.intent, shadowOf(closed).getResultCode(), null);
		assertTrue(locked(main, 4));

		cell(main, 4).performClick();
		toVideo = shadowOf(main).getNextStartedActivityForResult();
		VideoScreen watched = video(toVideo.intent);
		// Fires the reward callback directly, as a watched video would; the screen then finishes
		// itself with a result that unlocks position 4.
		watched.rewardAd.listener.onRewarded(new com.google.android.gms.ads.reward.RewardItem());
		assertTrue(watched.isFinishing());
		shadowOf(main).receiveResult(toVideo.intent, shadowOf(watched).getResultCode(), null);
		assertFalse(locked(main, 4));
		// The saved flags now hold 0 for the first five positions, position 4 included, so the
		// unlock outlives this activity.
		assertTrue(MyApplication.getPro().startsWith("[0, 0, 0, 0, 0,"));
		// Clearing the earlier started intents lets the peek below see only what the third click
		// starts, which is the effect screen, fetched as for any unlocked cell.
		shadowOf(main).clearNextStartedActivities();
		cell(main, 4).performClick();
		assertTrue(Start.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000));
		assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void watchShowsALoadedVideoAndOtherwiseLoadsAgainAndGivesUpAfterNineSecondsOrWhenOffline() throws Exception {
		VideoScreen screen = video(new Intent());
		// With a loaded video the watch button shows it, and no toast appears.
		screen.rewardAd.loaded = true;
		screen.findViewById(R.id.rate).performClick();
		assertEquals(null, ShadowToast.getLatestToast());

		screen.rewardAd.loaded = false;
		screen.findViewById(R.id.rate).performClick();
		// With no video loaded, the click asks for another load, which brings the count to 2.
		assertEquals(2, screen.rewardAd.loads);
		// Eight idle seconds still bring no toast.
		for (int i = 0; i < 8; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, ShadowToast.getLatestToast());
		// Two more seconds pass the give-up point, and the sorry toast shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Sorry! No video available. Please try again!", ShadowToast.getTextOfLatestToast());

		// Offline, the click answers at once with the connection toast instead of waiting.
		offline();
		screen.findViewById(R.id.rate).performClick();
		assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDrawerRowsOpenMyListShareRateAndTheChosenAppsStorePage() throws Exception {
		MainActivity main = start();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.drawer_linear);
		// Four rows: my list, share, rate, and a last row that starts nothing.
		assertEquals(4, menu.getChildCount());
		menu.getChildAt(3).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		menu.getChildAt(0).performClick();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission request as a started activity, so it is taken off the
		// queue before the retry with permissions granted.
		shadowOf(main).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		menu.getChildAt(0).performClick();
		assertEquals(MyList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		menu.getChildAt(1).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.garnobex.cool"));

		menu.getChildAt(2).performClick();
		assertEquals(Uri.parse(STORE + "com.garnobex.cool"), shadowOf(main).getNextStartedActivity().getData());

		ListView apps = (ListView) main.findViewById(R.id.drawerList);
		// Row 1 of the apps list links to another app's store page.
		apps.getAdapter().getView(1, null, apps).performClick();
		assertEquals(Uri.parse(STORE + "com.garnobex.portaraiteffect"), shadowOf(main).getNextStartedActivity().getData());

		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.garnobex.cool");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only a browser resolves the web link. With checkActivities on, starting an intent
		// nothing resolves throws, so the market link fails and the rate row falls back to the web
		// store page.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu.getChildAt(2).performClick();
		assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void backShowsTheExitDialogWhoseButtonsDismissRateAndExit() throws Exception {
		MainActivity main = start();
		main.onBackPressed();
		assertTrue(main.exitDialog.isShowing());
		// Later just dismisses the dialog, rate opens the store page, and exit finishes the
		// activity.
		main.exitDialog.findViewById(R.id.later).performClick();
		assertFalse(main.exitDialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		main.exitDialog.findViewById(R.id.rate).performClick();
		assertEquals(Uri.parse(STORE + "com.garnobex.cool"), shadowOf(main).getNextStartedActivity().getData());

		main.onBackPressed();
		main.exitDialog.findViewById(R.id.exit).performClick();
		assertTrue(main.isFinishing());
	}
}
