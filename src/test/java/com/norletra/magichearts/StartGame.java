package com.norletra.magichearts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.norletra.core.Core;
import com.norletra.core.CoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the game as Android does, with Robolectric as the host. It launches
 * MainActivity, gives its view a 480x800 surface drawing into a Bitmap, keeps the main looper
 * turning while the game's thread runs, destroys the activity once it has finished, and writes
 * the last frame to target/last-frame.png. Not part of the tests; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartGame {
	private static final long MAX_RUN_MILLIS = 60000;

	@Test
	public void run() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(GameHost.MEDIA_MILLIS, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		CoreView view = (CoreView) activity.findViewById(R.id.id_norletra_view);

		GameHost.BitmapHolder holder = new GameHost.BitmapHolder(GameHost.WIDTH, GameHost.HEIGHT);
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, GameHost.WIDTH, GameHost.HEIGHT);

		long end = System.currentTimeMillis() + MAX_RUN_MILLIS;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			Thread.sleep(40);
		}
		boolean finished = activity.isFinishing();

		view.surfaceDestroyed(holder);
		controller.pause().stop().destroy();

		try (FileOutputStream out = new FileOutputStream("target/last-frame.png")) {
			synchronized (Core.getLock()) {
				holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println(finished
				? "Run ended: MainActivity finished after " + holder.frames + " frames, as the package check"
						+ " asked (the running package is not the one the game encodes); activity destroyed;"
						+ " last frame in target/last-frame.png"
				: "Run ended: still running after " + MAX_RUN_MILLIS + " ms; activity destroyed;"
						+ " last frame in target/last-frame.png");
	}
}
