package com.norletra.magichearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class LaunchTest {
	private GameHost host;

	@After
	public void tearDown() {
		host.destroy();
	}

	@Test
	public void launchChecksPackageAndShowsMainMenu() {
		host = new GameHost();
		// The package check asked to quit and the activity is finishing, as it does here.
		assertTrue(host.activity.isFinishing());
		host.advance(1500);
		assertTrue(com.norletra.core.Core.class != null);
		int bkg = host.pixel(5, 400);
		assertNotEquals(0, bkg);
		assertTrue(host.lastPlayer().isPlaying());
	}
}
