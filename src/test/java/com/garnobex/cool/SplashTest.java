package com.garnobex.cool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.garnobex.server.EffectServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void behindTheDecode() {
		AdManager.instance = null;
		AdManager.getInstance().fbPlacementIds = EffectServer.keys();
	}

	@Test
	public void onlineTheSplashOpensMainActivityOnceTheProgressEnds() throws Exception {
		SPlash splash = Robolectric.buildActivity(SPlash.class).setup().get();
		assertEquals(splash.getResources().getDisplayMetrics().widthPixels, AdManager.getInstance().designWidth);
		Intent[] next = new Intent[1];
		assertTrue(Start.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(100, splash.progress);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineTheDialogShowsAndItsOkFinishesTheSplash() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		SPlash splash = Robolectric.buildActivity(SPlash.class).setup().get();
		assertTrue(Start.idleUntil(() -> splash.exitDialog != null, 15000));
		Dialog dialog = splash.exitDialog;
		assertTrue(dialog.isShowing());
		assertEquals("No Internet Connection", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		dialog.findViewById(R.id.later).performClick();
		assertTrue(splash.isFinishing());
	}
}
