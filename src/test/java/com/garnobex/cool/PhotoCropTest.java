/*
 * Exercises the photo path for an effect slot. InfoActivity asks for storage permission and opens
 * PhotoScreen, which offers a history list and hands a picked file back; InfoActivity then opens
 * CropActivity with the slot's aspect ratio and stores the cropped file. Further tests drive
 * CropActivity on its own (rotation, flips, zoom gestures and the edit counter behind
 * interstitials) and check the DatabaseHelper history order. Native graphics mode decodes and
 * encodes real pixels, which the crop bounds and the JPEG check depend on.
 */
package com.garnobex.cool;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnobex.helper.DatabaseHelper;
import com.garnobex.helper.MyApplication;
import com.garnobex.network.ContentFetcher;
import com.garnobex.server.EffectServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 (a photo for a slot, through PhotoScreen and CropActivity) and J9 (the crop). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropTest extends AppTest {
	/**
	 * A fresh temporary copy of a served image, so a test may delete it or record it in history
	 * without touching the source file.
	 */
	static File photo() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.copy(new File(EffectServer.HOME, "data/images/0003Frame$600750.jpg").toPath(), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return photo;
	}

	CropActivity crop(Intent intent) throws Exception {
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		// The crop rectangle stays null until the image is set up in the crop view, so the helper
		// waits up to 5000 ms for it.
		assertTrue(Start.idleUntil(() -> crop.cropView.getCropRect() != null, 5000));
		return crop;
	}

	static float aspect(RectF rect) {
		return rect.width() / rect.height();
	}

	@Test
	public void aSlotGetsItsPhotoThroughPhotoScreenAndTheCrop() throws Exception {
		// Granting permissions up front lets the slot click go straight to PhotoScreen; the last
		// test covers the refused case.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent details = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
				.putExtra(keys[2], keys[30] + "0001Poster$600800.jpg")
				.putExtra(keys[3], ContentFetcher.getInstance().fetch("Poster"));
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, details).setup().get();
		info.photoViews[0].performClick();
		ShadowActivity.IntentForResult toPhotos = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(PhotoScreen.class.getName(), toPhotos.intent.getComponent().getClassName());

		PhotoScreen photos = Robolectric.buildActivity(PhotoScreen.class, toPhotos.intent).setup().get();
		// PhotoScreen's content root holds the RecyclerView as its first child.
		RecyclerView grid = (RecyclerView) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
		// The list may not be bound on the first pass, so the test idles until position 1 has a
		// holder.
		Start.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null, 2000);
		// Position 1 is gallery, after camera at 0, and its click opens the system content picker.
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent picker = shadowOf(photos).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File photo = photo();
		shadowOf(photos).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		// The picked path is recorded in history and lands at index 2, right after the camera and
		// gallery entries.
		assertEquals(photo.getPath(), new DatabaseHelper(photos).getHistoryList().get(2));

		shadowOf(info).receiveResult(toPhotos.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		Intent toCrop = shadowOf(info).getNextStartedActivity();
		assertEquals(Uri.fromFile(photo), toCrop.getData());
		// The slot ratio follows the Poster name 600 by 800: 600 / 800 = 0.75.
		assertEquals(0.75f, toCrop.getFloatExtra(keys[0], 0), 0);

		CropActivity crop = crop(toCrop);
		// The crop box starts at that ratio, within 0.02 to allow for rounding to whole pixels.
		assertEquals(0.75f, aspect(crop.cropView.getCropRect()), 0.02f);
		crop.cropButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String cropped = shadowOf(crop).getResultIntent().getStringExtra(keys[1]);
		shadowOf(info).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertEquals("Change Photo", info.photoLabels[0].getText().toString());
		// The slot now points at the cropped file, and its label changes.
		assertEquals(cropped, info.photoItems.get(0).getPath());
	}

	@Test
	public void theCropIsWrittenWithinTheBitmapAndARotationSwapsTheBoxAspect() throws Exception {
		// A ratio of 0 leaves the box at the photo's own proportion, 60 wide by 75 tall here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
				.setData(Uri.fromFile(photo())).putExtra(keys[0], 0f);
		CropActivity crop = crop(intent);
		assertEquals(60f / 75f, aspect(crop.cropView.getCropRect()), 0.02f);
		crop.rightButton.performClick();
		// Idles 100 ms on a condition that never holds, giving the rotation time to settle.
		Start.idleUntil(() -> false, 100);
		// After a quarter turn the photo is 75 by 60, and the box follows it to 75/60.
		assertEquals(75f / 60f, aspect(crop.cropView.getCropRect()), 0.02f);
		crop.flipHButton.performClick();
		RectF rect = crop.cropView.getCropRect();
		// After a flip the box must stay inside the rotated 75 by 60 bitmap, with half a pixel of
		// slack on each side.
		assertTrue(rect.left >= -0.5f && rect.top >= -0.5f && rect.right <= 75.5f && rect.bottom <= 60.5f);
		crop.cropButton.performClick();
		File file = new File(shadowOf(crop).getResultIntent().getStringExtra(keys[1]));
		assertEquals(MyApplication.getInstance().getPreferredCacheDir(), file.getParentFile());
		byte[] jpeg = Files.readAllBytes(file.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds encoded JPEG data rather
		// than nothing or raw pixels.
		assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
		// The rotation and the flip leave the edit count at 2.
		assertEquals(2, AdManager.getInstance().adCount);
	}

	static void touch(View view, long down, long time, int action, float x) {
		// The touch falls at the vertical middle of the view, with metaState 0.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A horizontal drag across the middle of the view, by dx in ten moves. */
	static void swipe(View view, long down, float dx) {
		float x = view.getWidth() / 2f;
		touch(view, down, down, MotionEvent.ACTION_DOWN, x);
		for (int i = 1; i <= 10; i++)
			touch(view, down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10);
		touch(view, down, down + 110, MotionEvent.ACTION_UP, x + dx);
	}

	@Test
	public void zoomedInTheCropKeepsTheSwipeFromItsParentOnlyWhileTheImageCanStillPan() throws Exception {
		// A ratio of 1f asks for a square box.
		CropActivity crop = crop(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
				.setData(Uri.fromFile(photo())).putExtra(keys[0], 1f));
		View zoom = crop.cropView.getChildAt(0);
		float width = crop.cropView.getCropRect().width();
		float x = zoom.getWidth() / 2f;
		// Two taps 150 ms apart read as a double tap, which zooms in and halves the crop width.
		touch(zoom, 1000, 1000, MotionEvent.ACTION_DOWN, x);
		touch(zoom, 1000, 1050, MotionEvent.ACTION_UP, x);
		touch(zoom, 1150, 1150, MotionEvent.ACTION_DOWN, x);
		touch(zoom, 1150, 1200, MotionEvent.ACTION_UP, x);
		assertEquals(width / 2, crop.cropView.getCropRect().width(), 0.5f);
		// The first full-width drag pans as far as the image can go in that direction.
		swipe(zoom, 2000, zoom.getWidth());
		// Resetting the parent's flag means the next check reflects only the drag that follows.
		crop.cropView.requestDisallowInterceptTouchEvent(false);
		swipe(zoom, 3000, zoom.getWidth() / 4f);
		// Dragging further toward the edge cannot pan any more, so the view leaves the parent free
		// to intercept.
		assertFalse(shadowOf(crop.cropView).getDisallowInterceptTouchEvent());
		swipe(zoom, 4000, -zoom.getWidth() / 8f);
		// Dragging back can still pan, so the view claims the gesture and blocks the parent.
		assertTrue(shadowOf(crop.cropView).getDisallowInterceptTouchEvent());
	}

	@Test
	public void anInterstitialIsAskedForOnceTheEditsPassTheInterval() throws Exception {
		// With an interval of 2, the third edit passes it.
		AdManager.getInstance().adInterval = 2;
		CropActivity crop = crop(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
				.setData(Uri.fromFile(photo())).putExtra(keys[0], 1f));
		crop.leftButton.performClick();
		crop.flipVButton.performClick();
		assertEquals(2, AdManager.getInstance().adCount);
		crop.leftButton.performClick();
		// Passing the interval resets the count to 0, which is when the interstitial is asked for.
		assertEquals(0, AdManager.getInstance().adCount);
	}

	@Test
	public void theHistoryListsCameraAndGalleryThenExistingFilesNewestFirst() throws Exception {
		DatabaseHelper history = new DatabaseHelper(RuntimeEnvironment.getApplication());
		File older = photo(), newer = photo(), missing = photo();
		history.recordPath(older.getPath());
		history.recordPath(newer.getPath());
		history.recordPath(missing.getPath());
		// Deleting the file after recording it checks that entries for missing files are dropped
		// from the list.
		missing.delete();
		ContentValues last = new ContentValues();
		// Backdating older's last-use time puts it after newer in the newest-first order.
		last.put("last", "2020-01-01 10:00:00");
		history.getWritableDatabase().update("data", last, "path = ?", new String[]{older.getPath()});
		// camera and gallery lead the list ahead of the recorded paths.
		assertEquals(Arrays.asList("camera", "gallery", newer.getPath(), older.getPath()), history.getHistoryList());
		// Recording older again and backdating newer swap the two.
		history.recordPath(older.getPath());
		last.put("last", "2020-01-01 09:00:00");
		history.getWritableDatabase().update("data", last, "path = ?", new String[]{newer.getPath()});
		assertEquals(Arrays.asList("camera", "gallery", older.getPath(), newer.getPath()), history.getHistoryList());
	}

	@Test
	public void aRefusedStoragePermissionOpensNoPhotoScreen() throws Exception {
		Intent details = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
				.putExtra(keys[2], keys[30] + "0003Frame$600750.jpg")
				.putExtra(keys[3], ContentFetcher.getInstance().fetch("Frame"));
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, details).setup().get();
		info.photoViews[0].performClick();
		String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
		// Robolectric records the permission request as a started activity with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivity().getAction());
		// -1 is PackageManager.PERMISSION_DENIED for both permissions, and nothing opens.
		info.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
		assertNull(shadowOf(info).getNextStartedActivity());
		// 0 is PERMISSION_GRANTED, and the same request now opens PhotoScreen.
		info.onRequestPermissionsResult(1, asked, new int[]{0, 0});
		assertEquals(PhotoScreen.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
