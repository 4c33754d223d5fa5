package com.norletra.magichearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.norletra.core.Core;
import com.norletra.core.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AdsLifecycleTest {
	private GameHost host;

	@After
	public void tearDown() {
		host.destroy();
	}

	/** J16: one banner, animated in, shown and hidden by Core; an interstitial after every 4 levels, providers alternating. */
	@Test
	public void bannerOnceAndInterstitialsAlternate() {
		host = new GameHost();
		host.advance(1500);
		// The main menu's animation has sent 107 by now, after onResume had loaded the banner.
		ViewGroup layout = (ViewGroup) host.activity.findViewById(R.id.id_norletra_relative_layout);
		assertEquals(1, countBanners(layout));
		Core.sendMessage(107, null);
		host.idle();
		assertEquals(1, countBanners(layout));
		assertNotNull(findBanner(layout).getAnimation());
		// Core's hide and show messages reach the banner.
		Core.hideAd();
		host.idle();
		assertEquals(View.GONE, findBanner(layout).getVisibility());
		Core.showAd();
		host.idle();
		assertEquals(View.VISIBLE, findBanner(layout).getVisibility());

		// Three finished or failed levels are not enough.
		levels(3);
		Core.sendMessage(205, null);
		host.idle();
		assertEquals(0, shown("AdBuddiz") + shown("InterstitialAd"));

		levels(1);
		Core.sendMessage(205, null);
		host.idle();
		assertEquals(1, shown("AdBuddiz"));

		levels(4);
		Core.sendMessage(205, null);
		host.idle();
		assertEquals(1, shown("InterstitialAd"));
		assertEquals(1, shown("AdBuddiz"));
	}

	/** J17: onPause stops the thread, the timer and the music; onResume starts them again. */
	@Test
	public void pauseAndResume() {
		host = new GameHost();
		host.advance(1500);
		assertTrue(host.lastPlayer().isPlaying());

		host.controller.pause();
		long paused = Core.getTimer().getTimeElapsedMillis();
		Timer backgroundTimer = (Timer) GameHost.get(Background.class, null, "mTimer");
		long backgroundPaused = backgroundTimer.getTimeElapsedMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(host.waitFrames(1));
		assertFalse(host.lastPlayer().isPlaying());

		host.controller.resume();
		host.advance(100);
		assertTrue(host.lastPlayer().isPlaying());
		// The 30 s spent paused are not counted, neither by the game nor by the background.
		assertTrue(Core.getTimer().getTimeElapsedMillis() - paused < 1000);
		backgroundTimer.update();
		assertTrue(backgroundTimer.getTimeElapsedMillis() - backgroundPaused < 1000);
		assertTrue(GameHost.state() instanceof StateMainMenu);
	}

	private void levels(int count) {
		for (int i = 0; i < count; i++) {
			Core.sendMessage(i % 2 == 0 ? 203 : 204, null);
		}
		host.idle();
	}

	private static int shown(String tag) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals("interstitial shown")) {
				count++;
			}
		}
		return count;
	}

	private static int countBanners(ViewGroup layout) {
		int count = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) {
				count++;
			}
		}
		return count;
	}

	private static AdView findBanner(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) {
				return (AdView) layout.getChildAt(i);
			}
		}
		return null;
	}
}
