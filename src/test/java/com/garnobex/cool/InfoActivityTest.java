/*
 * Drives InfoActivity through its effect form, using details fetched from the running EffectServer
 * or edited copies of them. Photos are chosen by feeding results to the picker intent and then the
 * crop intent. The tests then press the create button and check what the server stored in
 * lastForm, which activity starts next, and which toast, snackbar or dialog appears.
 */
package com.garnobex.cool;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.garnobex.network.ContentFetcher;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the effect form built from the stand-in's details, its request and its answers. */
public class InfoActivityTest extends AppTest {
	InfoActivity open(String image, String name) throws Exception {
		// fetch(name) reads the effect's details over HTTP, so each test that calls this needs the
		// server started in AppTest.
		return openWith(image, ContentFetcher.getInstance().fetch(name));
	}

	/** The form built from the given details text, as MainActivity hands it on. */
	InfoActivity openWith(String image, String details) {
		// The image goes in under keys[2], as keys[30] followed by the file name, and the details
		// text goes in under keys[3].
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
				.putExtra(keys[2], keys[30] + image)
				.putExtra(keys[3], details);
		return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
	}

	/** A photo file of the test's own, handed back as PhotoScreen's and then CropActivity's result. */
	static File choosePhoto(InfoActivity info, int slot, String[] keys) throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), Files.readAllBytes(new File(EffectServer.HOME, "data/images/0003Frame$600750.jpg").toPath()));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		info.photoViews[slot].performClick();
		// The two results are delivered in order: first the picker's Uri, and then the crop screen
		// started after it returns the path under keys[1].
		Intent picker = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(keys[1], photo.getPath()));
		return photo;
	}

	void create(InfoActivity info) {
		info.createButton.performClick();
	}

	@Test
	public void theFormIsBuiltAndItsRequestReachesTheServerWholeThenResultActivityOpens() throws Exception {
		InfoActivity info = open("0001Poster$600800.jpg", "Poster");
		assertEquals("Poster", info.getSupportActionBar().getTitle());
		assertTrue(shownHeight((View) info.scrollLinear.getParent()) > 0);
		assertEquals("Cool", info.customEditTexts[0].getText().toString());
		assertEquals(12, ((android.text.InputFilter.LengthFilter) info.customEditTexts[0].getFilters()[0]).getMax());
		assertEquals(1, info.photoCount);
		assertEquals(4, info.effectButtons.size());
		assertEquals(R.drawable.button_selected, shadowOf(info.effectButtons.get(0).getBackground()).getCreatedFromResId());
		// Clicking the second button takes the selected background away from the first, so the
		// group keeps a single selected button.
		info.effectButtons.get(1).performClick();
		assertEquals(R.drawable.button_deafault, shadowOf(info.effectButtons.get(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.button_selected, shadowOf(info.effectButtons.get(1).getBackground()).getCreatedFromResId());
		assertTrue(info.checkBoxes[0].isChecked());
		info.checkBoxes[0].setChecked(false);

		File photo = choosePhoto(info, 0, keys);
		assertEquals("Change Photo", info.photoLabels[0].getText().toString());
		// The spaces around the caption are trimmed before sending, as the "Hello" assertion below
		// shows.
		info.customEditTexts[0].setText("  Hello  ");
		create(info);
		Intent[] next = new Intent[1];
		// The send does not finish on the spot, so the looper is idled until an activity starts,
		// for up to 15 seconds.
		assertTrue(Start.idleUntil(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null, 15000));
		assertEquals(ResultActivity.class.getName(), next[0].getComponent().getClassName());
		// lastForm holds the parts the server received: the photo bytes match the chosen file, and
		// each group sends its selected option, including "false" for the cleared checkbox.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.lastForm.get("photo"));
		assertEquals("Hello", new String(server.lastForm.get("caption")));
		assertEquals("cold", new String(server.lastForm.get("tone")));
		assertEquals("gold", new String(server.lastForm.get("frame")));
		assertEquals("false", new String(server.lastForm.get("border")));
		JSONObject answer = new JSONObject(next[0].getStringExtra(keys[3]));
		// The answer handed to ResultActivity under keys[3] nests down to a value under keys[23]
		// that starts with keys[30].
		assertTrue(answer.getJSONObject(keys[25]).getJSONObject(keys[26]).getJSONObject(keys[27]).getString(keys[23]).startsWith(keys[30]));
	}

	@Test
	public void aGroupWithoutOptionsIsLeftOutAndTheNextGroupsKeepTheirOwnButtons() throws Exception {
		JSONObject details = new JSONObject(ContentFetcher.getInstance().fetch("Poster"));
		org.json.JSONArray fields = details.getJSONObject(keys[4]).getJSONObject(keys[5]).getJSONArray(keys[9]);
		org.json.JSONArray withEmpty = new org.json.JSONArray();
		for (int i = 0; i < fields.length(); i++) {
			// A group with an empty option list is inserted at index 2 of the fields. The form
			// still builds the same four buttons, and the groups after it still send their own
			// selections.
			if (i == 2)
				withEmpty.put(new JSONObject().put(keys[10], keys[15]).put(keys[7], "empty").put(keys[6], "Empty").put(keys[20], ""));
			withEmpty.put(fields.get(i));
		}
		details.getJSONObject(keys[4]).getJSONObject(keys[5]).put(keys[9], withEmpty);
		InfoActivity info = openWith("0001Poster$600800.jpg", details.toString());
		assertEquals(4, info.effectButtons.size());
		info.effectButtons.get(1).performClick();
		assertEquals(R.drawable.button_deafault, shadowOf(info.effectButtons.get(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.button_selected, shadowOf(info.effectButtons.get(2).getBackground()).getCreatedFromResId());
		choosePhoto(info, 0, keys);
		create(info);
		assertTrue(Start.idleUntil(() -> shadowOf(info).getNextStartedActivity() != null, 15000));
		assertEquals("cold", new String(server.lastForm.get("tone")));
		assertEquals("gold", new String(server.lastForm.get("frame")));
	}

	@Test
	public void slotsWithoutAPhotoReuseTheFirstChosenOne() throws Exception {
		InfoActivity info = open("0002Glitch$600600.gif", "Glitch");
		File photo = choosePhoto(info, 1, keys);
		create(info);
		// This waits for the "front" part instead of a started activity. The front and back parts
		// both carry the one photo chosen for slot 1.
		assertTrue(Start.idleUntil(() -> server.lastForm != null && server.lastForm.containsKey("front"), 15000));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.lastForm.get("front"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.lastForm.get("back"));
	}

	@Test
	public void anErrorAnswerShowsItsDescriptionInASnackbar() throws Exception {
		InfoActivity info = open("0001Poster$600800.jpg", "Poster");
		choosePhoto(info, 0, keys);
		// A caption of only spaces trims to empty. The server's error description is then shown in
		// the snackbar, and no activity starts.
		info.customEditTexts[0].setText("   ");
		create(info);
		assertTrue(Start.idleUntil(() -> info.findViewById(android.support.design.R.id.snackbar_text) != null, 15000));
		assertEquals("Please fill in caption",
				((TextView) info.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void createWithoutAPhotoOrOfflineSendsNothing() throws Exception {
		InfoActivity info = open("0001Poster$600800.jpg", "Poster");
		// Without a chosen photo the form shows a toast and request stays null. Offline, the
		// dialog shows and request also stays null.
		create(info);
		assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
		assertNull(info.request);

		offline();
		choosePhoto(info, 0, keys);
		create(info);
		assertTrue(info.noInternetDialog.isShowing());
		assertNull(info.request);
	}

	@Test
	public void aFailedSendShowsTheDialogEvenAfterAGoodAnswer() throws Exception {
		InfoActivity info = open("0001Poster$600800.jpg", "Poster");
		choosePhoto(info, 0, keys);
		create(info);
		assertTrue(Start.idleUntil(() -> shadowOf(info).getNextStartedActivity() != null, 15000));
		// The keys are cloned before index 33 is changed, so this test's keys array, which its
		// assertions still read, keeps its original values.
		AdManager.getInstance().fbPlacementIds = keys.clone();
		AdManager.getInstance().fbPlacementIds[33] = keys[33] + "missing/";
		// This second send goes to a path the server does not serve. The HTTP error must bring up
		// the dialog even though the first send succeeded.
		create(info);
		assertTrue(Start.idleUntil(() -> info.noInternetDialog != null && info.noInternetDialog.isShowing(), 15000));
		assertEquals("No Internet Connection",
				((TextView) info.noInternetDialog.findViewById(R.id.title)).getText().toString());
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
