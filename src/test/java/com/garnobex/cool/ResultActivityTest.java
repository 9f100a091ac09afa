/*
 * Checks ResultActivity: the JSON extra names an image or a GIF, the activity shows it, and save
 * downloads it into Pictures/Cool, announces it to the media scanner and opens a share chooser.
 * show builds that JSON with the file name under the given child key, and saved reads back the
 * path the activity chose.
 */
package com.garnobex.cool;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.garnobex.server.EffectServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the result shown, saved under Pictures/Cool and shared. */
public class ResultActivityTest extends AppTest {
	/**
	 * The answer nests keys[25], keys[26], the child key, and then keys[23], which holds keys[30]
	 * followed by the image name; in these tests keys[27] selects image display and keys[28] GIF
	 * display.
	 */
	ResultActivity show(String child, String image) throws Exception {
		JSONObject answer = new JSONObject().put(keys[25], new JSONObject().put(keys[26],
				new JSONObject().put(child, new JSONObject().put(keys[23], keys[30] + image))));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra(keys[3], answer.toString());
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	static File saved(ResultActivity result) {
		// savedFilePath is set even when the download fails, as the failed-save test reads it.
		return new File(result.savedFilePath);
	}

	@Test
	public void saveDownloadsUnderPicturesCoolAndOpensTheShareChooser() throws Exception {
		ResultActivity result = show(keys[27], "0003Frame$600750.jpg");
		assertTrue(shownHeight(result.imageView) > 0);
		result.saveButton.performClick();
		// The download runs asynchronously, and the share button becoming visible marks its end.
		assertTrue(Start.idleUntil(() -> result.shareButton.getVisibility() == View.VISIBLE, 15000));
		File file = saved(result);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cool"), file.getParentFile());
		// The name is digits only, followed by the extension.
		assertTrue(file.getName().matches("\\d+\\.jpg"));
		// The saved bytes match the served image exactly.
		assertArrayEquals(Files.readAllBytes(new File(EffectServer.HOME, "data/images/0003Frame$600750.jpg").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals(View.GONE, result.saveButton.getVisibility());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file:///" + file.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		result.shareButton.performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(result).getNextStartedActivity().getAction());
	}

	@Test
	public void aFailedDownloadSaysSoKeepsSaveAndSharesNothing() throws Exception {
		// No served file has this name, so the download fails.
		ResultActivity result = show(keys[27], "0009Gone$600600.jpg");
		result.saveButton.performClick();
		assertTrue(Start.idleUntil(() -> ShadowToast.getLatestToast() != null, 15000));
		assertEquals("Sorry! The image could not be saved. Please try again!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.saveButton.getVisibility());
		assertEquals(View.GONE, result.shareButton.getVisibility());
		assertEquals(null, shadowOf(result).getNextStartedActivity());
		// A path was chosen, but no file is left there.
		assertFalse(saved(result).exists());
	}

	@Test
	public void aGifResultShowsInTheWebViewAndIsSavedAsGif() throws Exception {
		ResultActivity result = show(keys[28], "0002Glitch$600600.gif");
		assertEquals(View.VISIBLE, result.webView.getVisibility());
		assertEquals(View.GONE, result.imageView.getVisibility());
		// The GIF loads from its link in the WebView instead of the ImageView.
		assertEquals(keys[30] + "0002Glitch$600600.gif", shadowOf(result.webView).getLastLoadedUrl());
		result.saveButton.performClick();
		assertTrue(Start.idleUntil(() -> result.shareButton.getVisibility() == View.VISIBLE, 15000));
		assertTrue(saved(result).getName().endsWith(".gif"));
	}
}
