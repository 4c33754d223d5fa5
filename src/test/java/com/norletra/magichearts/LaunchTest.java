package com.norletra.magichearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norletra.core.Menu;
import com.norletra.core.scene.SceneNode;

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

	/** J1: the package check asks to quit, the main menu slides in and draws, its music plays. */
	@Test
	public void launchChecksPackageAndShowsMainMenu() {
		host = new GameHost();
		// The package check asked to quit and the activity is finishing, as it does here.
		assertTrue(host.activity.isFinishing());
		assertTrue(GameHost.state() instanceof StateMainMenu);

		Menu menu = GameHost.get(GameHost.state(), "mMenu");
		SceneNode play = menu.getNodes().get(0);
		assertEquals(4, menu.getNodes().size());
		// Play comes in from the left and stops centred.
		assertTrue(play.getCoordsX() < 0);
		host.advance(1500);
		assertEquals((GameHost.WIDTH - play.getWidth()) / 2, play.getCoordsX(), 0.5f);

		// The frame shows the background and, on the Play button, the button's colour.
		int background = host.pixel(5, 790);
		int button = host.pixel(GameHost.WIDTH / 2, (int) play.getCoordsY() + 4);
		assertNotEquals(0, background);
		assertNotEquals(background, button);
		assertTrue(host.lastPlayer().isPlaying());
		assertTrue(host.lastPlayer().isLooping());
	}
}
