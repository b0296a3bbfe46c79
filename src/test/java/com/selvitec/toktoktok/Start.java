package com.selvitec.toktoktok;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the stand-in server and the app's launcher under Robolectric, with the host
 * playing Android's part. It waits for the first screen past the intro, prints what it shows and
 * saves a screenshot to target/start.png.
 */
public class Start {
	/**
	 * Runs the Robolectric test from a plain main and prints each failure's trace. It exits with 1
	 * on failure and 0 on success.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Robolectric's looper thread keeps the JVM alive
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowRegisteredReceiver.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			Host host = new Host();
			host.launch(MainActivity.class);
			host.until(IntroActivity.class);
			// Waiting for IntroActivity first, and only then for anything else, keeps the check
			// from passing before the intro has shown at all.
			host.until("the screen after the intro", () -> !(host.top() instanceof IntroActivity));
			Activity screen = host.top();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			for (String text : Host.texts(screen)) {
				System.out.println("  " + text);
			}
			View root = screen.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes drawing
			// into it produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start.png");
			host.close();
		}
	}
}
