/*
 * Drives MainActivity through Robolectric and checks the effect grid it builds from the fetched or
 * cached list, the lock flags, the ad cell, and what tapping a cell starts. start, cell and locked
 * are shared helpers, also imported by MainMenuTest: start builds the activity and waits for
 * either a grid adapter or the no-internet dialog, and the other two read a cell straight from
 * that adapter. Several tests seed MyApplication's saved date, list and flags before calling
 * start, because the activity reads them during setup.
 */
package com.garnobex.cool;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.garnobex.helper.DatabaseHelper;
import com.garnobex.helper.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 (the effect grid) and J3 (opening an effect) against the effect-server stand-in. */
public class MainActivityTest extends AppTest {
	static MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Either outcome ends the wait, so the failure tests can reuse this helper; the assertion
		// fails only if neither appears within 15000 ms of idling.
		assertTrue(Start.idleUntil(() -> main.gridView.getAdapter() != null || main.noInternetDialog != null, 15000));
		return main;
	}

	static View cell(MainActivity main, int position) {
		StaggeredGridView grid = main.gridView;
		ListAdapter adapter = grid.getAdapter();
		// With no view to reuse, the adapter builds a new cell view for the position, so clicks
		// and visibility checks run on that view, not on a child laid out in the grid.
		return adapter.getView(position, null, grid);
	}

	static boolean locked(MainActivity main, int position) {
		// A visible lockk view is how a locked cell shows, so tests check the screen rather than
		// the saved flags.
		return cell(main, position).findViewById(R.id.lockk).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theGridShowsTheFetchedListWithHeightsLocksAndTheAdCell() throws Exception {
		MainActivity main = start();
		assertEquals(5, main.gridView.getAdapter().getCount());
		assertEquals("0001Poster$600800.jpg", main.imageList.get(0));
		assertTrue(MyApplication.getData().contains("0050Sketch$600900.jpg"));
		assertEquals(Calendar.getInstance().get(Calendar.DATE), MyApplication.getDate());
		int half = AdManager.getInstance().designWidth / 2;
		// The cell height scales half the design width by 800/600, the two numbers after the $ in
		// the file name; with a design width of 1080 that is 540 * 800 / 600 = 720.
		assertEquals(800 * half / 600, cell(main, 0).findViewById(R.id.main_frame).getLayoutParams().height);
		assertFalse(locked(main, 0));
		assertTrue(locked(main, 4));
		// Position 2 holds the ad cell: its image is hidden, the ad bar is shown, its height is a
		// square half width, and clicking it starts no activity.
		View ad = cell(main, 2);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.adbar).getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.image).getVisibility());
		assertEquals(half, ad.findViewById(R.id.main_frame).getLayoutParams().height);
		ad.performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// Beyond the adapter's views, the laid-out grid itself must have children with real
		// height.
		assertTrue(shownHeight(main.gridView) > 0);
		assertTrue(main.gridView.getChildCount() > 0);
		for (int i = 0; i < main.gridView.getChildCount(); i++)
			assertTrue(main.gridView.getChildAt(i).getHeight() > 0);
	}

	@Test
	public void theSameDayTheCachedListAndSavedFlagsAreUsedWithoutARequest() throws Exception {
		MyApplication.setDate(Calendar.getInstance().get(Calendar.DATE));
		MyApplication.setData("[\"0050Sketch$600900.jpg\",\"0001Poster$600800.jpg\"]");
		// In the saved flags a 1 marks a locked cell, so position 1 shows the lock here and
		// position 0 does not.
		MyApplication.setPro("[0, 1]");
		MainActivity main = start();
		assertEquals(2, main.imageList.size());
		assertFalse(locked(main, 0));
		assertTrue(locked(main, 1));
	}

	@Test
	public void aNewDayReloadsTheListAndAFailedReloadKeepsTheCache() throws Exception {
		String old = "[\"0003Frame$600750.jpg\"]";
		// day % 28 + 1 is never today: day 5 gives 6, day 28 gives 1 and day 31 gives 4, so the
		// saved list counts as stale and is fetched again.
		MyApplication.setDate(Calendar.getInstance().get(Calendar.DATE) % 28 + 1);
		MyApplication.setData(old);
		assertEquals(5, start().imageList.size());

		MyApplication.setDate(Calendar.getInstance().get(Calendar.DATE) % 28 + 1);
		MyApplication.setData(old);
		// Cloning leaves keys itself untouched, since keys[31] is read again on the next line;
		// appending "/missing" to entry 31 is what makes the fetch fail here.
		AdManager.getInstance().fbPlacementIds = keys.clone();
		AdManager.getInstance().fbPlacementIds[31] = keys[31] + "/missing";
		MainActivity main = start();
		// After the failed reload the old cached string is neither replaced nor cleared, and the
		// grid shows its single entry.
		assertEquals(old, MyApplication.getData());
		assertEquals(1, main.imageList.size());
	}

	@Test
	public void aFailedFetchWithNothingCachedShowsTheDialogWhoseOkFinishes() throws Exception {
		AdManager.getInstance().fbPlacementIds = keys.clone();
		AdManager.getInstance().fbPlacementIds[31] = keys[31] + "/missing";
		MainActivity main = start();
		Dialog dialog = main.noInternetDialog;
		assertTrue(dialog.isShowing());
		// At startup with no list at all, the dialog's later button finishes the activity.
		dialog.findViewById(R.id.later).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anUnlockedCellFetchesCachesAndOpensItsEffect() throws Exception {
		MainActivity main = start();
		cell(main, 0).performClick();
		Intent[] next = new Intent[1];
		// Opening an effect is asynchronous, so the next started activity is polled until one
		// appears and is captured into the array for the assertions.
		assertTrue(Start.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 15000));
		assertEquals(InfoActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(keys[30] + "0001Poster$600800.jpg", next[0].getStringExtra(keys[2]));
		assertTrue(next[0].getStringExtra(keys[3]).contains("\"Poster\""));
		// The detail is stored under the name between the number and the $, here Poster from
		// 0001Poster$600800.jpg.
		assertTrue(new DatabaseHelper(main).hasDetail("Poster"));
	}

	@Test
	public void aCachedEffectOpensWithoutARequestAndOfflineWithoutCacheTheDialogShows() throws Exception {
		MainActivity main = start();
		// Position 3 is the Frame entry; with its detail already stored, the click opens
		// InfoActivity even while offline and passes the stored JSON unchanged.
		new DatabaseHelper(main).insertDetail("Frame", "{\"cached\":true}");
		offline();
		cell(main, 3).performClick();
		assertEquals("{\"cached\":true}", shadowOf(main).getNextStartedActivity().getStringExtra(keys[3]));

		cell(main, 0).performClick();
		Dialog dialog = main.noInternetDialog;
		assertTrue(dialog.isShowing());
		assertEquals("No Internet Connection", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.later).performClick();
		// Unlike the startup dialog, this one only closes: the activity stays and nothing is
		// started.
		assertFalse(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
