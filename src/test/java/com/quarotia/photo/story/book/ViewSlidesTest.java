/*
 * Checks the player screen. Each test opens it with an album name and position 0; the screen reads
 * the story saved under that name and the images in the album folder, then plays the track while
 * the slider shows them. Stories are written straight through StoryStore, without going through
 * the editor.
 */
package com.quarotia.photo.story.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;

public class ViewSlidesTest extends ScreenHost {

	ActivityController<ViewSlides> play(String albumName) {
		Intent intent = new Intent(app, ViewSlides.class).putExtra("albumName", albumName).putExtra("position", 0);
		return Robolectric.buildActivity(ViewSlides.class, intent).setup();
	}

	void save(String albumName) {
		Story story = new Story();
		story.setAlbumName(albumName);
		// Track 2 and transformer 3 differ from the fallbacks the last test expects, so a fallback
		// cannot pass as a loaded story.
		story.setAudioPath(CommonAssets.audioFiles[2]);
		story.setTransformer(3);
		new StoryStore(app).addStory(story);
	}

	@Test
	public void aSavedStoryPlaysItsImagesTransitionAndTrack() throws Exception {
		// This is the folder layout the editor writes, under the storage that ScreenHost marks
		// mounted.
		File album = new File(Environment.getExternalStorageDirectory(), "Photo Story Book/Albums/Trip");
		album.mkdirs();
		image(album, "image1.jpg", 300, 200);
		image(album, "image2.jpg", 300, 200);
		save("Trip");

		ActivityController<ViewSlides> screen = play("Trip");
		ViewSlides player = screen.get();
		assertEquals(2, slides(player.slider).getCount());
		assertEquals("CubeInTransformer", transformer(player.slider));
		assertEquals(track(CommonAssets.audioFiles[2]), music.getDataSource());
		assertEquals(State.STARTED, music.getState());

		// The first player is kept, because recreate creates a new one and music then points to
		// it.
		ShadowMediaPlayer first = music;
		// Pause and resume act on the same player, while recreate ends it and starts a new one.
		screen.pause();
		assertEquals(State.PAUSED, first.getState());
		screen.resume();
		assertEquals(State.STARTED, first.getState());
		screen.recreate();
		assertEquals(State.END, first.getState());
		assertEquals(State.STARTED, music.getState());
	}

	@Test
	public void aStoryWhoseAlbumFolderIsGonePlaysEmptyWithItsTrack() throws Exception {
		save("Gone");
		ViewSlides player = play("Gone").get();
		// A missing folder gives an empty slider, but the saved track still plays.
		assertEquals(0, slides(player.slider).getCount());
		assertEquals(State.STARTED, music.getState());
	}

	@Test
	public void anUnknownAlbumPlaysEmptyWithTheFallbacksAndBackStopsTheMusic() throws Exception {
		assertNull(new StoryStore(app).getStory("Unknown"));
		ViewSlides player = play("Unknown").get();
		assertEquals(0, slides(player.slider).getCount());
		// With no story saved, the screen falls back to AccordionTransformer and the second
		// bundled track.
		assertEquals("AccordionTransformer", transformer(player.slider));
		assertEquals(track(CommonAssets.audioFiles[1]), music.getDataSource());
		// Back ends the player and finishes the screen.
		player.onBackPressed();
		assertEquals(State.END, music.getState());
		assertTrue(player.isFinishing());
	}
}
