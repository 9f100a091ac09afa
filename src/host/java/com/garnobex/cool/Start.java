package com.garnobex.cool;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.garnobex.server.EffectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program, with Robolectric as its host (README: the start command). It runs
 * the effect-server stand-in, sets fbPlacementIds from the stand-in's keys behind the refused
 * decode, starts the launcher activity, lets the splash's clock run out, follows the started
 * activity to MainActivity and prints each screen it reaches and what it shows: the grid's cells
 * as they are laid out on screen. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		EffectServer server = new EffectServer().start();
		try {
			AdManager.getInstance().fbPlacementIds = EffectServer.keys();
			Activity splash = Robolectric.buildActivity(SPlash.class).setup().get();
			System.out.println("Screen: SPlash, " + ((android.widget.TextView) splash.findViewById(R.id.name)).getText());
			final Intent[] next = new Intent[1];
			idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000);
			final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
			final StaggeredGridView grid = (StaggeredGridView) main.findViewById(R.id.grid_view);
			idleUntil(() -> grid.getAdapter() != null, 15000);
			System.out.println("Screen: MainActivity, toolbar \"" + main.getSupportActionBar().getTitle() + "\"");
			// The cells laid out on screen, as a user sees them.
			layOut();
			for (int i = 0; i < grid.getChildCount(); i++) {
				View cell = grid.getChildAt(i);
				boolean locked = cell.findViewById(R.id.lockk).getVisibility() == View.VISIBLE;
				boolean ad = cell.findViewById(R.id.adbar).getVisibility() == View.VISIBLE;
				System.out.println("  " + main.imageList.get(grid.getPositionForView(cell)) + " " + cell.getWidth() + "x"
						+ cell.getHeight() + " at " + cell.getLeft() + "," + cell.getTop()
						+ (ad ? " (ad cell)" : locked ? " (locked)" : " (open)"));
			}
		} finally {
			server.stop();
		}
	}

	/** Advances the main looper's clock a little, so that the layout passes of its frames run. */
	public static void layOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper, with short real sleeps for other threads, until done() or timeout. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
