package com.norletra.magichearts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norletra.core.Core;
import com.norletra.core.CoreView;
import com.norletra.core.GameState;
import com.norletra.core.SoundManager;
import com.norletra.core.scene.SceneNode;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Plays Android's part for the game under Robolectric: starts MainActivity as the launcher does,
 * gives the CoreView a surface that draws into a Bitmap, as the window system would, turns the
 * main looper and moves the clock on while the game's own thread runs, and feeds touches and keys
 * to the view.
 */
public class GameHost {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;
	public static final int MEDIA_MILLIS = 3600000;

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final CoreView view;
	public final BitmapHolder holder = new BitmapHolder(WIDTH, HEIGHT);
	/** Every MediaPlayer the game made, newest last. */
	public final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * Creates, starts and resumes MainActivity, lets the main looper handle what onCreate posted
	 * (the package check's quit among it) and gives the view its surface.
	 */
	public GameHost() {
		// Every sound and track lasts an hour here: Robolectric's player piles up events at each
		// loop of a looping track, and no test waits that long.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Frames of Android's views come only as the clock is moved on, so the game's time is the
		// test's to move.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (CoreView) activity.findViewById(R.id.id_norletra_view);
		idle();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		frames(2);
	}

	/**
	 * Pauses, stops and destroys the activity, as Android does when it has finished. Android then
	 * ends the process; Robolectric keeps it, so the dialog flag that Core keeps goes back to its
	 * start value here.
	 */
	public void destroy() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		ShadowMediaPlayer.setCreateListener(null);
		Core.hideDlg();
	}

	/**
	 * Lets one display frame pass on the main looper: the views lay out and draw, and the game's
	 * messages to the activity are handled.
	 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	/** Waits for n frames drawn by the game thread, then handles the messages it sent. */
	public void frames(int n) {
		waitFrames(n);
		idle();
	}

	/** Waits for n frames drawn by the game thread; false if none came within two seconds. */
	public boolean waitFrames(int n) {
		int until = holder.frames + n;
		long end = System.currentTimeMillis() + 2000;
		while (holder.frames < until) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/** Moves the clock on by millis in steps of 50 ms, letting the game draw a frame at each. */
	public void advance(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - t)));
			frames(1);
		}
		frames(2);
	}

	/** Moves the clock on by millis at once, then lets the game draw. */
	public void jump(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		frames(2);
	}

	/** The game state on top of Core's stack. */
	@SuppressWarnings("unchecked")
	public static GameState state() {
		synchronized (Core.getLock()) {
			return ((Stack<GameState>) get(Core.class, null, "mGameStatesStack")).peek();
		}
	}

	/** A private field of the game, read as the game has it. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		return (T) get(owner.getClass(), owner, name);
	}

	public static Object get(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the middle of a node on the screen. */
	public void tap(SceneNode node) {
		tap(node.getCoordsX() + node.getWidth() / 2, node.getCoordsY() + node.getHeight() / 2);
	}

	/** A finger down and up at x, y on the screen. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A key pressed and released on the game view. */
	public void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}

	/** The pixel at x, y of the last frame. */
	public int pixel(int x, int y) {
		synchronized (Core.getLock()) {
			return holder.bitmap.getPixel(x, y);
		}
	}

	public MediaPlayer lastPlayer() {
		return players.isEmpty() ? null : players.get(players.size() - 1);
	}

	/** The game's SoundPool, as Robolectric records what it played. */
	public static ShadowSoundPool soundPool() {
		return shadowOf((SoundPool) get(SoundManager.class, null, "mSoundPool"));
	}

	/** A surface holder whose surface is valid and whose canvas draws into a Bitmap. */
	public static class BitmapHolder implements SurfaceHolder {
		public final Bitmap bitmap;
		public volatile int frames;
		private final Surface mSurface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};

		public BitmapHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override public Surface getSurface() { return mSurface; }
		@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		@Override public boolean isCreating() { return false; }
		@Override public void addCallback(Callback callback) { }
		@Override public void removeCallback(Callback callback) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setType(int type) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}
}
