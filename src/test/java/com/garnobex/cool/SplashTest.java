/*
 * Runs the splash screen online, where it records the display width as the design width and hands
 * over to MainActivity once progress reaches 100, and offline, where it shows a no-internet dialog
 * that back cannot dismiss.
 */
package com.garnobex.cool;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

	@Test
	public void onlineTheSplashOpensMainActivityOnceTheProgressEnds() throws Exception {
		SPlash splash = Robolectric.buildActivity(SPlash.class).setup().get();
		assertEquals(splash.getResources().getDisplayMetrics().widthPixels, AdManager.getInstance().designWidth);
		Intent[] next = new Intent[1];
		// The handover waits for the progress to end, so the test idles up to 15000 ms for it.
		assertTrue(Start.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(100, splash.progress);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineTheDialogShowsStaysOnBackAndItsOkFinishesTheSplash() throws Exception {
		offline();
		SPlash splash = Robolectric.buildActivity(SPlash.class).setup().get();
		assertTrue(Start.idleUntil(() -> splash.exitDialog != null, 15000));
		Dialog dialog = splash.exitDialog;
		assertTrue(dialog.isShowing());
		assertEquals("No Internet Connection", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		dialog.onBackPressed();
		// Back leaves the dialog open; only its button ends the splash.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.later).performClick();
		assertTrue(splash.isFinishing());
	}
}
