/*
 * Checks rules of the core engine one at a time under Robolectric: modifiers ending, the timer
 * pausing and stopping, scenes dropping nodes, menus taking touches, sub-pixel bounds and button
 * text fitting. Each test gets a fresh GameHost from setUp, so the game thread is running and
 * drawing while it does. Scene objects are made and read while holding Core.getLock(). Time moves
 * only through host.jump, which moves the main looper's clock and waits for two drawn frames, so
 * timed values are measured with SystemClock.uptimeMillis around each jump.
 */
package com.norletra.magichearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norletra.core.Core;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuHandler;
import com.norletra.core.MenuItem;
import com.norletra.core.Timer;
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator.AnimationType;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.Scene;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.TextButton;
import com.norletra.core.scene.Vector2d;
import com.norletra.core.scene.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class EngineRulesTest {
	/**
	 * Made before each test and destroyed after it, which also puts Core's dialog flag back
	 * through Core.hideDlg.
	 */
	private GameHost host;

	@Before
	public void setUp() {
		host = new GameHost();
	}

	@After
	public void tearDown() {
		host.destroy();
	}

	/** Rule: position and alpha modifiers end exactly on their target, leave the node and tell their listener once. */
	@Test
	public void modifiersEndOnTargetAndFinishOnce() {
		Sprite heart;
		// Index 0 counts calls to the move's listener, index 1 calls to the fade's; an array lets
		// the lambdas change them.
		int[] finished = new int[2];
		synchronized (Core.getLock()) {
			heart = new Sprite(R.drawable.heart, 0, 0);
			// The targets are fractional and the checks below use a delta of 0, so any rounding on
			// the way shows up as a failure.
			ModifierPosition move = new ModifierPosition(AnimationType.QUADRATICIN,
					new Vector3d(-300, 415.7f, 0), new Vector3d(90, 13.5f, 0), 0, 500);
			move.addListener(() -> finished[0]++);
			ModifierAlpha fade = new ModifierAlpha(AnimationType.QUADRATICOUT, 0, 237, 0, 500);
			fade.addListener(() -> finished[1]++);
			heart.addModifier(move);
			heart.addModifier(fade);
		}

		// Halfway through the 500 ms run, neither target may be reached yet.
		host.jump(250);
		synchronized (Core.getLock()) {
			heart.update();
			assertNotEquals(90f, heart.getCoordsX(), 0f);
			assertNotEquals(237, heart.getAlpha());
			assertTrue(heart.areModifiersActive());
		}

		// Now at least 550 ms have passed, beyond the 500 ms end, so both modifiers must have
		// snapped to their targets and left the node.
		host.jump(300);
		synchronized (Core.getLock()) {
			heart.update();
			assertEquals(90f, heart.getCoordsX(), 0f);
			assertEquals(13.5f, heart.getCoordsY(), 0f);
			assertEquals(237, heart.getAlpha());
			assertFalse(heart.areModifiersActive());
		}
		// Two more updates after the end must neither move the node nor call a listener again; the
		// counts are checked after the lock is released.
		host.jump(100);
		synchronized (Core.getLock()) {
			heart.update();
			heart.update();
			assertEquals(90f, heart.getCoordsX(), 0f);
			assertEquals(237, heart.getAlpha());
		}
		assertEquals(1, finished[0]);
		assertEquals(1, finished[1]);
	}

	/** Rule: a paused timer does not advance and its paused span is not counted; a stopped one reads 0 until started. */
	@Test
	public void timerPausesAndStops() {
		Timer timer = new Timer();
		// The timer counts from its construction, so at the pause it reads exactly the clock's
		// advance since then, at least 200 ms.
		long started = SystemClock.uptimeMillis();
		host.jump(200);
		timer.pause();
		long paused = SystemClock.uptimeMillis();
		assertEquals(paused - started, timer.getTimeElapsedMillis());

		host.jump(500);
		// A second pause must not restart the paused span.
		timer.pause();
		host.jump(500);
		timer.update();
		assertEquals(paused - started, timer.getTimeElapsedMillis());
		timer.resume();
		long resumed = SystemClock.uptimeMillis();
		host.jump(100);
		timer.update();
		// The reading is the span before the pause plus the time since resume; the two 500 ms
		// jumps while paused add nothing.
		assertEquals((paused - started) + (SystemClock.uptimeMillis() - resumed), timer.getTimeElapsedMillis());

		// Stop resets the reading to 0, and updates while stopped keep it there.
		timer.stop();
		host.jump(100);
		timer.update();
		assertEquals(0, timer.getTimeElapsedMillis());
		timer.start();
		started = SystemClock.uptimeMillis();
		host.jump(50);
		timer.update();
		assertEquals(SystemClock.uptimeMillis() - started, timer.getTimeElapsedMillis());
	}

	/** Rule: a finished node leaves its scene on the next update; the scene is done only when every node is. */
	@Test
	public void sceneDropsFinishedNodesAndIsDoneWhenAllAre() {
		Scene scene = new Scene();
		SceneNode a = new SceneNode(), b = new SceneNode(), c = new SceneNode();
		scene.addNode(a);
		scene.addNode(b);
		scene.addNode(c);

		// Marking b finished removes nothing by itself; the scene drops it on its next update,
		// taking the size from 3 to 2.
		b.setFinish(true);
		assertEquals(3, scene.getSize());
		scene.update();
		assertEquals(2, scene.getSize());

		// b is no longer in the scene, so its done() counts for nothing: with a done and c not,
		// the scene is not done; once c is done it is.
		b.done();
		a.done();
		assertFalse(scene.areNodesDone());
		c.done();
		assertTrue(scene.areNodesDone());
	}

	/** Rule: a menu item fires only for a press and release on it; a press outside is not taken. */
	@Test
	public void menuItemFiresOnlyForPressAndReleaseOnIt() {
		int[] downs = new int[1], ups = new int[1];
		MenuHandler counter = new MenuHandler() {
			@Override public void onDown() { downs[0]++; }
			@Override public void onUp() { ups[0]++; }
			@Override public void onMove() { }
		};
		synchronized (Core.getLock()) {
			Sprite normal = new Sprite(R.drawable.heart, 100, 100);
			Sprite hover = new Sprite(R.drawable.heart_empty, 100, 100);
			MenuItem item = new MenuItem(normal, hover, hover, counter);
			Menu menu = new Menu();
			menu.addItem(item);
			// The centre of the item, where a press counts as on it.
			float inX = item.getCoordsX() + item.getWidth() / 2, inY = item.getCoordsY() + item.getHeight() / 2;

			// A press on the item returns true and fires onDown; the move and release off it are
			// still taken but fire no onUp.
			assertTrue(menu.onTouchEvent(touch(MotionEvent.ACTION_DOWN, inX, inY)));
			assertTrue(menu.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 500)));
			assertTrue(menu.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 500)));
			assertEquals(1, downs[0]);
			assertEquals(0, ups[0]);

			assertTrue(menu.onTouchEvent(touch(MotionEvent.ACTION_DOWN, inX, inY)));
			assertTrue(menu.onTouchEvent(touch(MotionEvent.ACTION_UP, inX, inY)));
			assertEquals(1, ups[0]);

			// A press outside returns false and fires nothing, and the gesture it starts is not
			// taken even when it moves onto the item and is released there.
			assertFalse(menu.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 500)));
			assertFalse(menu.onTouchEvent(touch(MotionEvent.ACTION_MOVE, inX, inY)));
			assertFalse(menu.onTouchEvent(touch(MotionEvent.ACTION_UP, inX, inY)));
			assertEquals(2, downs[0]);
			assertEquals(1, ups[0]);
		}
	}

	/** Rule: bounds follow moves of less than a pixel; a rectangle covering a node collides with it. */
	@Test
	public void boundsFollowSmallMovesAndCoveringRectsCollide() {
		synchronized (Core.getLock()) {
			Sprite heart = new Sprite(R.drawable.heart, 0, 0);
			for (int i = 0; i < 4; i++) {
				// Four moves of 0.5 and 0.25 add up to 2 and 1; bounds that dropped each fraction
				// would stay at 0, 0.
				heart.updateCoordsXY(0.5f, 0.25f);
			}
			assertEquals(2, heart.getBounds().left);
			assertEquals(1, heart.getBounds().top);
			assertTrue(heart.isCollisionRect(new Rect(-10, -10, 500, 500)));
			assertFalse(heart.isCollisionRect(new Rect(300, 300, 500, 500)));
		}
	}

	/** Rule: a button's text shrinks to fit its background, and stops at a tiny size when nothing fits. */
	@Test
	public void buttonTextStopsShrinking() throws InterruptedException {
		// The game thread is stopped, so the fitting below may use the renderer alone.
		Core.pause();
		TextButton button = new TextButton();
		Text text = new Text("Play");
		Sprite narrow = new Sprite(R.drawable.heart, 0, 0);
		// Shrinking the background to 10 by 10 leaves no text size at which "Play" fits.
		narrow.scaleNew(10, 10);
		// The fitting runs on its own daemon thread, so a loop that never ends fails the join
		// timeout instead of hanging the test run.
		Thread fit = new Thread(() -> button.init(text, narrow, new Vector2d(0, 0)));
		fit.setDaemon(true);
		fit.start();
		fit.join(5000);
		assertFalse(fit.isAlive());
		assertTrue(text.getSize() > 0);
	}

	/**
	 * Wraps a single-pointer MotionEvent at x, y in the InputEvent that Menu.onTouchEvent takes;
	 * the motion is recycled as soon as useEvent has been given it.
	 */
	private static InputEvent touch(int action, float x, float y) {
		MotionEvent motion = MotionEvent.obtain(0, 0, action, x, y, 0);
		InputEvent event = new InputEvent(null);
		event.useEvent(motion);
		motion.recycle();
		return event;
	}
}
