/*
 * Opens the app the way a home screen would: it asks the package manager for the launcher intent
 * from the manifest, resolves that intent's class name to an activity class, and builds that
 * activity with Robolectric. It then prints the server's base URL and the texts on the window,
 * draws the decor view into a bitmap, and saves it as a PNG.
 */
package com.wx.coach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server stand-in, launches the manifest's launcher activity as Android would,
 * prints the texts on the screen and writes a screenshot to target/screens/launch.png.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

	@Test
	public void launch() throws Exception {
		// The launch intent is null when the manifest declares no launcher activity, and the next
		// line would then throw a NullPointerException.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, resume and visible, so the decor view is attached and laid
		// out before it is measured and drawn.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		waitFor(() -> true);
		View decor = activity.getWindow().getDecorView();
		System.out.println("Server stand-in: " + server.baseUrl());
		System.out.println("Screen " + launcher.getSimpleName() + ":\n" + texts(decor));
		// The bitmap takes the decor view's laid-out size. A width or height of zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/launch.png");
		// mkdirs creates the screens folder if it is missing. Its result is ignored, so a failure
		// only shows when the stream is opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
