/*
 * Drives the main menu through GameHost as a user would: taps on its buttons and toggles, back-key
 * presses and clicks in the dialogs they open. Each test then checks what came out: started
 * intents, shown dialogs, messages queued on the activity's main handler, media players, the sound
 * pool and the settings stored in GameConfig. setUp starts the game and advances 1.5 s so the menu
 * items stand where taps land. Items are found by index in the top state's private menus, read by
 * reflection under Core's lock, and tearDown destroys the host.
 */
package com.norletra.magichearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norletra.core.Core;
import com.norletra.core.CoreActivity;
import com.norletra.core.Menu;
import com.norletra.core.MenuItem;
import com.norletra.core.Texture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MainMenuTest {
	// The main menu holds Play, Homepage, Help, Exit; the toggles music, then sound.
	private static final int HOMEPAGE = 1, HELP = 2, EXIT = 3;
	private static final int MUSIC = 0, SOUND = 1;
	/**
	 * The message that finishes the activity, looked for on its main handler.
	 */
	private static final int MSG_QUIT = CoreActivity.DEF_MSG_QUIT;

	private GameHost host;

	@Before
	public void setUp() {
		host = new GameHost();
		// After 1.5 s the menu has slid in and its items are at the positions the taps aim for.
		host.advance(1500);
	}

	@After
	public void tearDown() {
		host.destroy();
	}

	/** J3: Homepage opens the browser on Core's homepage address. */
	@Test
	public void homepageOpensBrowser() {
		// Nothing has been started yet, so the intent found after the tap comes from the tap.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		host.tap(button(HOMEPAGE));
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The address is read from Core's private static field, so the check follows whatever
		// address Core holds.
		assertEquals(Uri.parse((String) GameHost.get(Core.class, null, "mHomepageUrl")), intent.getData());
	}

	/** J4: Help shows the help texts and footer; OK closes it and Help opens it again. */
	@Test
	public void helpShowsTextsAndOkCloses() {
		host.tap(button(HELP));
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof DlgHelp);
		assertTrue(help.isShowing());
		String text = ((TextView) help.findViewById(R.id.helpTxtMain)).getText().toString();
		assertTrue(text.contains(host.activity.getString(R.string.IDS_HELP_1)));
		assertTrue(text.contains(host.activity.getString(R.string.IDS_HELP_2)));
		assertTrue(text.contains(host.activity.getString(R.string.IDS_HELP_3)));
		assertFalse(((TextView) help.findViewById(R.id.helpTxtFooter)).getText().toString().isEmpty());

		help.findViewById(R.id.helpBtnOk).performClick();
		assertFalse(help.isShowing());

		host.tap(button(HELP));
		Dialog again = ShadowDialog.getLatestDialog();
		// A second tap on Help builds a new dialog instead of showing the closed one again.
		assertNotSame(help, again);
		assertTrue(again instanceof DlgHelp);
		assertTrue(again.isShowing());
	}

	/** J5: Exit sends the quit message, which finishes the activity. */
	@Test
	public void exitQuits() {
		// getDeclaredField only finds a field in the class that declares it, so the handler is
		// read through CoreActivity, not MainActivity.
		Handler handler = (Handler) GameHost.get(CoreActivity.class, host.activity, "mMainHandler");
		assertFalse(handler.hasMessages(MSG_QUIT));
		MenuItem exit = button(EXIT);
		float x = exit.getCoordsX() + exit.getWidth() / 2, y = exit.getCoordsY() + exit.getHeight() / 2;
		// The touches are sent without host.tap, since tap's frames(2) idles the main looper and
		// would handle the quit message before it could be seen queued.
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.touch(MotionEvent.ACTION_UP, x, y);
		// Two frames drawn means the game thread has handled the release and posted the quit.
		assertTrue(host.waitFrames(2));
		assertTrue(handler.hasMessages(MSG_QUIT));
		// One idle of the main looper handles the message, and the activity is then finishing.
		host.idle();
		assertFalse(handler.hasMessages(MSG_QUIT));
		assertTrue(host.activity.isFinishing());

		// Once the finished activity is destroyed, the background's screen-sized texture is freed.
		Texture background = (Texture) GameHost.get(Background.class, null, "mActiveBkg");
		host.destroy();
		assertNull(background.getBitmap());
	}

	/** J6: the music and sound toggles switch their icon, the music or the clicks, and store the choice. */
	@Test
	public void musicAndSoundToggles() {
		StateMainMenu menu = (StateMainMenu) host.state();
		MediaPlayer music = host.lastPlayer();
		assertTrue(playing(music));

		host.tap(toggle(MUSIC));
		assertSame(GameHost.get(menu, "mMenuMusicOff"), toggle(MUSIC));
		assertFalse(playing(music));
		assertFalse(GameConfig.getInstance().isMusicEnabled());

		host.tap(toggle(MUSIC));
		assertSame(GameHost.get(menu, "mMenuMusicOn"), toggle(MUSIC));
		// Turning music back on makes a new MediaPlayer instead of restarting the stopped one.
		assertNotSame(music, host.lastPlayer());
		assertTrue(playing(host.lastPlayer()));
		assertTrue(GameConfig.getInstance().isMusicEnabled());

		host.tap(toggle(SOUND));
		assertSame(GameHost.get(menu, "mMenuSoundOff"), toggle(SOUND));
		assertFalse(GameConfig.getInstance().isSoundEnabled());
		// The record of played sounds is cleared so only the Help tap's sounds are checked.
		GameHost.soundPool().clearPlayed();
		host.tap(button(HELP));
		assertFalse(GameHost.soundPool().wasResourcePlayed(R.raw.click));
		ShadowDialog.getLatestDialog().findViewById(R.id.helpBtnOk).performClick();

		host.tap(toggle(SOUND));
		assertSame(GameHost.get(menu, "mMenuSoundOn"), toggle(SOUND));
		assertTrue(GameConfig.getInstance().isSoundEnabled());
		GameHost.soundPool().clearPlayed();
		host.tap(button(HELP));
		assertTrue(GameHost.soundPool().wasResourcePlayed(R.raw.click));
	}

	/** J7: back asks whether to quit; No stays in the main menu, Yes (108) quits. */
	@Test
	public void backAsksBeforeQuitting() {
		Handler handler = (Handler) GameHost.get(CoreActivity.class, host.activity, "mMainHandler");
		host.key(KeyEvent.KEYCODE_BACK);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof DlgBackConfirmation);
		assertTrue(confirm.isShowing());
		assertEquals(host.activity.getString(R.string.IDS_EXIT_APP),
				((TextView) confirm.findViewById(R.id.confirmationQuestion)).getText().toString());
		confirm.findViewById(R.id.confirmBtnNo).performClick();
		assertFalse(confirm.isShowing());
		// No closes the dialog without posting the exit message.
		assertFalse(handler.hasMessages(GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP));
		// A frame on the game thread shows the state stayed the main menu after No.
		host.frames(2);
		assertTrue(host.state() instanceof StateMainMenu);

		host.key(KeyEvent.KEYCODE_BACK);
		confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof DlgBackConfirmation);
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.confirmBtnYes).performClick();
		assertFalse(confirm.isShowing());
		// Yes posts the exit message to the main handler; the idle below handles it and the
		// activity finishes.
		assertTrue(handler.hasMessages(GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP));
		host.idle();
		assertFalse(handler.hasMessages(GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP));
		assertTrue(host.activity.isFinishing());
	}

	/** J15: the settings dialog shows the stored settings; OK applies what changed, Cancel and back nothing. */
	@Test
	public void settingsOkAppliesCancelAndBackDoNot() {
		MediaPlayer music = host.lastPlayer();
		// The settings dialog is opened by sending its message straight through Core, not by a
		// tap.
		Dialog settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.settingsChboxSound)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.settingsChboxMusic)).isChecked());
		settings.findViewById(R.id.settingsChboxMusic).performClick();
		settings.findViewById(R.id.settingsBtnOk).performClick();
		assertFalse(settings.isShowing());
		assertFalse(playing(music));
		assertFalse(GameConfig.getInstance().isMusicEnabled());
		assertTrue(GameConfig.getInstance().isSoundEnabled());

		// The number of players made so far; Cancel and back must add none, as a new one would
		// mean music was started.
		int players = host.players.size();
		settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.settingsChboxSound)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.settingsChboxMusic)).isChecked());
		settings.findViewById(R.id.settingsChboxMusic).performClick();
		// Cancel closes the dialog and drops the click on the music box.
		settings.findViewById(R.id.settingsBtnCancel).performClick();
		assertFalse(settings.isShowing());

		settings = openSettings();
		// The box shows the stored setting, off, not the click that Cancel dropped.
		assertFalse(((CheckBox) settings.findViewById(R.id.settingsChboxMusic)).isChecked());
		settings.findViewById(R.id.settingsChboxMusic).performClick();
		// cancel() takes the same path as the back key on a dialog.
		settings.cancel();
		assertFalse(settings.isShowing());

		// Two frames give the game thread time to act on anything the closed dialogs sent before
		// the settings are checked.
		host.frames(2);
		assertFalse(GameConfig.getInstance().isMusicEnabled());
		assertTrue(GameConfig.getInstance().isSoundEnabled());
		assertEquals(players, host.players.size());
	}

	/**
	 * Sends the settings message through Core and idles the main looper so the activity handles
	 * it; fails unless a DlgSettings is then showing.
	 */
	private Dialog openSettings() {
		Core.sendMessage(GameConfig.DEF_MSG_DLG_SETTINGS, null);
		host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DlgSettings);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private MenuItem button(int index) {
		return item("mMenu", index);
	}

	private MenuItem toggle(int index) {
		return item("mMenuMusicSound", index);
	}

	/**
	 * Reads the named private Menu of the state on top of Core's stack; index follows the order
	 * the menu's nodes are held in.
	 */
	private MenuItem item(String menu, int index) {
		synchronized (Core.getLock()) {
			Menu m = GameHost.get(host.state(), menu);
			return (MenuItem) m.getNodes().get(index);
		}
	}

	/**
	 * Uses the state Robolectric's shadow keeps, so a stopped, paused or released player all count
	 * as not playing.
	 */
	private static boolean playing(MediaPlayer player) {
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}
}
