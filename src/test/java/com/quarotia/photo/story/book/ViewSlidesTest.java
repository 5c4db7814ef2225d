package com.quarotia.photo.story.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;

public class ViewSlidesTest extends ScreenHost {

	ViewSlides play(String albumName) {
		Intent intent = new Intent(app, ViewSlides.class).putExtra("albumName", albumName).putExtra("position", 0);
		return Robolectric.buildActivity(ViewSlides.class, intent).setup().get();
	}

	@Test
	public void aSavedStoryPlaysItsImagesTransitionAndTrack() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "Photo Story Book/Albums/Trip");
		album.mkdirs();
		image(album, "image1.jpg", 300, 200);
		image(album, "image2.jpg", 300, 200);
		Story story = new Story();
		story.setAlbumName("Trip");
		story.setAudioPath(CommonAssets.audioFiles[2]);
		story.setTransformer(3);
		new StoryStore(app).addStory(story);

		ViewSlides player = play("Trip");
		assertEquals(2, slides(player.slider).getCount());
		assertEquals("CubeInTransformer", transformer(player.slider));
		assertEquals(track(CommonAssets.audioFiles[2]), music.getDataSource());
		assertEquals(State.STARTED, music.getState());
	}

	@Test
	public void anUnknownAlbumPlaysEmptyWithTheFallbacksAndBackStopsTheMusic() throws Exception {
		assertNull(new StoryStore(app).getStory("Unknown"));
		ViewSlides player = play("Unknown");
		assertEquals(0, slides(player.slider).getCount());
		assertEquals("AccordionTransformer", transformer(player.slider));
		assertEquals(track(CommonAssets.audioFiles[1]), music.getDataSource());
		player.onBackPressed();
		assertEquals(State.END, music.getState());
		assertTrue(player.isFinishing());
	}
}
