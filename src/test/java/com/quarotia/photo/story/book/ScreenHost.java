/*
 * Base for the screen tests. Before each test it marks external storage mounted, gives every media
 * source a 3-second length, records the newest player in music, and resets the static audio index.
 * Its helpers write real JPEG files, drain the main looper until a condition holds, and read the
 * slider's real adapter and transformer class.
 */
package com.quarotia.photo.story.book;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Environment;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the screen tests: mounted storage, known media, and looks into the slider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenHost {
	final Application app = RuntimeEnvironment.getApplication();
	/** The last media player a screen made. */
	ShadowMediaPlayer music;

	@Before
	public void setUpHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source reports 3000 ms with no preparation delay, so players can be prepared and
		// started straight away.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Each new player replaces music, so after a recreate this field points to the newer
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = shadow);
		// a bundled track is told apart by where it starts in the apk
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		// The index is static, so without this reset a value set in one test would carry into the
		// next.
		MasterActivity.selectedAudioIndex = 0;
	}

	DataSource track(String asset) throws IOException {
		try (AssetFileDescriptor afd = app.getAssets().openFd(asset)) {
			// Built from the asset's own descriptor, offset and length. With the transform above,
			// it equals the source a screen sets when it plays that asset.
			return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		}
	}

	String image(File dir, String name, int width, int height) throws IOException {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap of the given size. Only its dimensions matter to the tests.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of draining the looper and sleeping 100 ms, about 10 seconds in all,
		// so background work can post its results. The assert after the loop fails the test if the
		// condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	static SliderAdapter slides(SliderLayout slider) {
		ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
		// The pager wraps the slides in an InfinitePagerAdapter, whose count is not the number of
		// slides. The inner adapter gives that number.
		return ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
	}

	static String transformer(SliderLayout slider) {
		// The private field is read by reflection, and only its class's simple name is compared.
		return ReflectionHelpers.getField(slider, "mViewPagerTransformer").getClass().getSimpleName();
	}
}
