/*
 * Drives the editor screen under Robolectric. Each test opens it with an intent carrying image
 * paths and the album title, waits for the import, then clicks views and checks the album folder,
 * grid, slider, media player and the story StoryStore saved. Every save in this class uses TITLE
 * as its key, so saved() always reads the row for this title. selectedAudioIndex is static and
 * outlives a screen, so the tests rely on ScreenHost resetting it before each one.
 */
package com.quarotia.photo.story.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MasterActivityTest extends ScreenHost {
	static final String TITLE = "Holiday";
	MasterActivity editor;

	/**
	 * The test polls the main looper until imagePaths is non-null, so that no test touches the
	 * grid or slider before the import has filled them.
	 */
	MasterActivity open(String... paths) throws Exception {
		Intent intent = new Intent(app, MasterActivity.class).putExtra("all_path", paths).putExtra("Album_title", TITLE);
		MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
		idleUntil(() -> activity.imagePaths != null);
		return activity;
	}

	MasterActivity openOne() throws Exception {
		// One small image, for tests that only need an album to exist.
		return open(image(app.getCacheDir(), "one.jpg", 300, 200));
	}

	void click(int id) {
		editor.findViewById(id).performClick();
	}

	/**
	 * The row view is built through the adapter itself. position is passed as both position and
	 * id, since an ArrayAdapter's id equals its position.
	 */
	void tapRow(int position) {
		ListView list = editor.transformerList;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * The count comes from the grid's adapter, not its child views, so it does not depend on
	 * layout having run.
	 */
	int gridCount() {
		return ((GridView) editor.findViewById(R.id.imagesList)).getAdapter().getCount();
	}

	/**
	 * A fresh StoryStore on each call reads the database the screen wrote, so each call sees the
	 * latest save.
	 */
	Story saved() {
		return new StoryStore(app).getStory(TITLE);
	}

	/**
	 * inJustDecodeBounds reads only the header. Comparing one "WxH" string shows both numbers in a
	 * failure.
	 */
	static void assertSize(File file, int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		assertEquals(width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
	}

	@Test
	public void openImportsTheImagesResizedIntoTheAlbum() throws Exception {
		editor = open(image(app.getCacheDir(), "wide.jpg", 1400, 900), image(app.getCacheDir(), "small.jpg", 600, 400));
		// For example, the 1400x900 image is stored at 700x450, while the 600x400 image keeps its
		// size. Files are numbered from image1 in intent order.
		assertSize(new File(editor.albumDir, "image1.jpg"), 700, 450);
		assertSize(new File(editor.albumDir, "image2.jpg"), 600, 400);
		// The album folder is named by the title under "Photo Story Book/Albums".
		assertTrue(editor.albumDir.getPath().endsWith("/Photo Story Book/Albums/" + TITLE));
		assertEquals(2, gridCount());
		assertEquals(2, slides(editor.slider).getCount());
	}

	@Test
	public void anUnreadableImageIsSkipped() throws Exception {
		// The missing file gives no grid cell or slide, and the image after it is still imported.
		editor = open(new File(app.getCacheDir(), "missing.jpg").getPath(), image(app.getCacheDir(), "small.jpg", 600, 400));
		assertEquals(1, gridCount());
		assertEquals(1, slides(editor.slider).getCount());
	}

	@Test
	public void addImageImportsThePickedImagesAsTheNextFiles() throws Exception {
		editor = open(image(app.getCacheDir(), "a.jpg", 300, 200), image(app.getCacheDir(), "b.jpg", 300, 200));
		click(R.id.addImage);
		// The picker's result carries its paths in the same all_path extra as the opening intent.
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());
		String[] more = { image(app.getCacheDir(), "c.jpg", 800, 300) };
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", more));
		idleUntil(() -> slides(editor.slider).getCount() == 3);
		// The added image continues the numbering after the two already imported, and its 800x300
		// source is stored at 400x150.
		assertSize(new File(editor.albumDir, "image3.jpg"), 400, 150);
	}

	@Test
	public void tappingASlideHidesTheListAndShowsItsPath() throws Exception {
		editor = openOne();
		// The transition list is opened first, so the test can see that a slide tap closes it.
		click(R.id.animation);
		slides(editor.slider).getSliderView(0).getView().performClick();
		assertEquals(View.GONE, editor.transformerList.getVisibility());
		assertEquals(editor.imagePaths.get(0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBundledTrackIsChosenFromTheList() throws Exception {
		editor = openOne();
		// Marks a device track as chosen, to check that picking a bundled row clears that mark.
		editor.fromGallery = true;
		click(R.id.audio);
		assertEquals(View.VISIBLE, editor.transformerList.getVisibility());
		// The device-track button is shown together with the audio list.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.browseFromGallery).getVisibility());
		assertEquals(CommonAssets.audioFiles.length, editor.transformerList.getAdapter().getCount());
		tapRow(1);
		assertEquals(1, MasterActivity.selectedAudioIndex);
		assertFalse(editor.fromGallery);
		assertEquals(View.GONE, editor.transformerList.getVisibility());
	}

	@Test
	public void aDeviceTrackIsSavedByItsFilePath() throws Exception {
		editor = openOne();
		click(R.id.browseFromGallery);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.TITLE, "Song");
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
		row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		// Inserting a media-store row gives a content uri whose DATA column holds a file path. The
		// screen must save that path, not the uri.
		Uri song = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		String path;
		try (Cursor c = app.getContentResolver().query(song, new String[] { MediaStore.Audio.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			path = c.getString(0);
		}
		assertNotNull(path);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
		click(R.id.save);
		assertEquals(path, saved().getAudioPath());
		// sourceType 1 marks a device track. The save test shows that 0 marks a bundled one.
		assertEquals(1, saved().getSourceType());
	}

	@Test
	public void aTransitionIsChosenFromTheList() throws Exception {
		editor = openOne();
		click(R.id.animation);
		assertEquals(View.VISIBLE, editor.transformerList.getVisibility());
		// Row 3 in the slider's preset order is CubeInTransformer. The saved value is the row
		// index, not the name.
		tapRow(3);
		assertEquals("CubeInTransformer", transformer(editor.slider));
		assertEquals(View.GONE, editor.transformerList.getVisibility());
		click(R.id.save);
		assertEquals(3, saved().getTransformer());
	}

	@Test
	public void previewPlaysTheChosenTrackUntilPressedAgain() throws Exception {
		editor = openOne();
		// The preview reads this static index, so setting it directly chooses the third bundled
		// track.
		MasterActivity.selectedAudioIndex = 2;
		click(R.id.playpreview);
		assertEquals(View.VISIBLE, editor.slider.getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.imagesList).getVisibility());
		// The data source is compared by asset offset, through the transform set in ScreenHost.
		assertEquals(track(CommonAssets.audioFiles[2]), music.getDataSource());
		assertEquals(State.STARTED, music.getState());
		// A second press ends the player and swaps the grid back in place of the slider.
		click(R.id.playpreview);
		assertEquals(State.END, music.getState());
		assertEquals(View.GONE, editor.slider.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.imagesList).getVisibility());
	}

	@Test
	public void saveStoresTheStoryAndSavingAgainReplacesIt() throws Exception {
		editor = openOne();
		click(R.id.save);
		Story story = saved();
		assertEquals(TITLE, story.getAlbumName());
		// With nothing chosen, the first bundled track is saved by its asset name, with sourceType
		// 0 and transformer 0.
		assertEquals(CommonAssets.audioFiles[0], story.getAudioPath());
		assertEquals(0, story.getSourceType());
		assertEquals(0, story.getTransformer());
		// Setting the field directly checks that save reads the current index each time, and that
		// the second save replaces the row under the same album name.
		editor.transformerIndex = 5;
		click(R.id.save);
		assertEquals(5, saved().getTransformer());
	}

	@Test
	public void backOnAnUnsavedAlbumAsksToSaveOrDelete() throws Exception {
		editor = openOne();
		editor.onBackPressed();
		// yesBtn saves the story and finishes the screen. In the second half, noBtn finishes and
		// deletes the album folder.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		assertTrue(editor.isFinishing());
		assertNotNull(saved());

		editor = openOne();
		editor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
		assertTrue(editor.isFinishing());
		assertFalse(editor.albumDir.exists());
	}

	@Test
	public void backAfterASaveAndTheBackButtonLeave() throws Exception {
		editor = openOne();
		click(R.id.save);
		editor.onBackPressed();
		// Once the album is saved, back leaves without asking.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(editor.isFinishing());

		editor = openOne();
		// btn_back finishes at once, even though nothing was saved.
		click(R.id.btn_back);
		assertTrue(editor.isFinishing());
	}
}
