/*
 * Runs the editor once, outside a test suite. main runs this class's single test through JUnit and
 * exits with 0 on success or 1 on failure. The test builds the editor from the images and title
 * system properties and waits for the import. It then prints each file in the album folder with
 * its size, and writes a PNG of the window to the path in the shot property.
 */
package com.quarotia.photo.story.book;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the editor as the host would: mvn -q test-compile exec:exec -Dimages=a.jpg,b.jpg -Dtitle=Trip
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// The exit status lets a calling script detect failure, while the traces go to stderr.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The comma-separated paths are made absolute against the working directory before they
		// reach the screen. If the property is unset, the test fails here.
		String[] images = System.getProperty("images").split(",");
		for (int i = 0; i < images.length; i++)
			images[i] = new File(images[i]).getAbsolutePath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class)
				.putExtra("all_path", images).putExtra("Album_title", System.getProperty("title"));
		MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
		// The same wait as idleUntil, except that idleFor also advances the looper clock by 100 ms
		// each round, and no assert follows the loop.
		for (int i = 0; i < 100 && activity.imagePaths == null; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		for (int i = 0; i < 10; i++) { // lets the grid's thumbnails load
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("Album folder: " + activity.albumDir);
		for (File file : activity.albumDir.listFiles()) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Only the header is decoded, so each file is listed with its stored size.
			BitmapFactory.decodeFile(file.getPath(), bounds);
			System.out.println("  " + file.getName() + " " + bounds.outWidth + "x" + bounds.outHeight);
		}
		View decor = activity.getWindow().getDecorView();
		// The decor view is drawn at its laid-out size into a bitmap, capturing the window as
		// setup left it.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The shot property names the output path. An existing file there is overwritten.
		File shot = new File(System.getProperty("shot")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + shot);
	}
}
