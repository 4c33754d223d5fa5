package com.norletra.magichearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletra.core.Core;
import com.norletra.core.GameState;
import com.norletra.core.Menu;
import com.norletra.core.scene.SceneNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class PlayTest {
	private static final int[] BLASTS = {R.raw.blast_0, R.raw.blast_1, R.raw.blast_2};

	private GameHost host;

	@After
	public void tearDown() {
		host.destroy();
	}

	/** J2: a locked tile does nothing, back returns to the main menu, an open tile plays its level. */
	@Test
	public void chooseLevel() {
		start(3);
		host.tap(node(host.state(), 0));
		assertTrue(host.state() instanceof StateChooseLevel);

		host.tap(node(host.state(), 4));
		assertTrue(host.state() instanceof StateChooseLevel);

		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.state() instanceof StateMainMenu);

		host.advance(1500);
		host.tap(node(host.state(), 0));
		host.tap(node(host.state(), 2));
		assertTrue(host.state() instanceof StatePlay);
		assertEquals(3, GameManager.getInstance().getPlayer().getLevel());
	}

	/** J8: a pair blasts with particles and sound, counts a move, hearts fall and columns close up; a lone heart does not clear. */
	@Test
	public void playLevel() {
		start(0);
		play(1);
		int[][] board = bottom(
				new int[] {2, 0, 2, 0},
				new int[] {1, 1, 2, 1});
		setBoard(board);
		int last = board.length - 1;
		host.soundPool().clearPlayed();

		host.tap(fields()[last][3]);
		host.advance(500);
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());
		assertEquals(Arrays.deepToString(board), Arrays.deepToString(types()));
		for (int blast : BLASTS) {
			assertFalse(host.soundPool().wasResourcePlayed(blast));
		}

		host.tap(fields()[last][0]);
		synchronized (Core.getLock()) {
			assertTrue(((Particles) GameHost.get(board(), "mParticles")).getSize() > 0);
		}
		assertTrue(host.soundPool().wasResourcePlayed(BLASTS[board().getParticlesType()]));
		assertEquals(1, GameManager.getInstance().getPlayer().getMoves());

		host.advance(1000);
		assertEquals(Arrays.deepToString(bottom(
				new int[] {0, 2, 0, 0},
				new int[] {2, 2, 1, 0})), Arrays.deepToString(types()));
		assertEquals(4, GameManager.getInstance().getPlayer().getRemainedFields());
		assertTrue(host.state() instanceof StatePlay);
	}

	/** J9: a cleared board stores 3 stars and the record; Try again, Next level and Main menu each do that. */
	@Test
	public void levelFinished() {
		start(0);
		play(1);
		clearInOneTap(StateNextLevel.class);
		assertEquals(GameManager.STATE_LEVEL_FINISHED, GameManager.getInstance().getState());
		assertEquals(3, GameConfig.getInstance().getStarsCount(1));
		assertEquals(1, GameConfig.getInstance().getMovesRecord(1));
		assertEquals(1, (int) GameHost.get(host.activity, "mLevelFinishedFailedCounter"));

		// Try again: the same level with a full board
		host.advance(1500);
		host.tap(node(host.state(), 1));
		host.advance(1500);
		assertTrue(host.state() instanceof StatePlay);
		assertEquals(1, GameManager.getInstance().getPlayer().getLevel());
		assertFull();

		// Next level
		host.advance(1500);
		clearInOneTap(StateNextLevel.class);
		host.advance(1500);
		host.tap(node(host.state(), 0));
		host.advance(1500);
		assertTrue(host.state() instanceof StatePlay);
		assertEquals(2, GameManager.getInstance().getPlayer().getLevel());
		assertFull();

		// Main menu
		host.advance(1500);
		clearInOneTap(StateNextLevel.class);
		host.advance(1500);
		host.tap(node(host.state(), 2));
		host.advance(1500);
		assertTrue(host.state() instanceof StateMainMenu);
	}

	/** J10: a stuck board fails the level; Try again restores its board, New board deals a full one, Main menu leaves. */
	@Test
	public void levelFailed() {
		start(0);
		play(1);
		int[][] first = types();

		failByCheckerboard();
		host.tap(node(host.state(), 0));
		host.advance(1500);
		assertTrue(host.state() instanceof StatePlay);
		assertEquals(Arrays.deepToString(first), Arrays.deepToString(types()));

		failByCheckerboard();
		host.tap(node(host.state(), 1));
		host.advance(1500);
		assertTrue(host.state() instanceof StatePlay);
		assertFull();

		failByCheckerboard();
		host.tap(node(host.state(), 2));
		host.advance(1500);
		assertTrue(host.state() instanceof StateMainMenu);
	}

	/** J11: clearing level 60 shows the closing screen, whose button leads to the main menu. */
	@Test
	public void allLevelsDone() {
		start(60);
		play(60);
		assertEquals(60, GameManager.getInstance().getPlayer().getLevel());
		clearInOneTap(StateLevelsDone.class);

		host.tap(node(host.state(), 0));
		assertTrue(host.state() instanceof StateMainMenu);
	}

	/** J12: the options menu lists Undo and Change level only when they apply, and each entry does that. */
	@Test
	public void optionsMenu() {
		start(0);
		play(1);
		int[][] first = types();

		AlertDialog menu = options();
		assertEquals(Arrays.asList(text(R.string.IDS_MENU2_RESTART), text(R.string.IDS_MENU2_NEW_BOARD),
				text(R.string.IDS_MENU2_MAIN_MENU)), items(menu));
		menu.cancel();
		host.idle();

		int[][] board = bottom(
				new int[] {2, 0, 0, 0},
				new int[] {1, 1, 2, 1});
		setBoard(board);
		host.tap(fields()[board.length - 1][0]);
		host.advance(1000);
		assertEquals(1, GameManager.getInstance().getPlayer().getMoves());
		GameConfig.getInstance().setMaxLevel(2);
		menu = options();
		assertEquals(Arrays.asList(text(R.string.IDS_MENU2_UNDO), text(R.string.IDS_MENU2_RESTART),
				text(R.string.IDS_MENU2_NEW_BOARD), text(R.string.IDS_MENU2_CHANGE),
				text(R.string.IDS_MENU2_MAIN_MENU)), items(menu));

		choose(menu, R.string.IDS_MENU2_UNDO);
		assertEquals(Arrays.deepToString(board), Arrays.deepToString(types()));
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());

		choose(options(), R.string.IDS_MENU2_RESTART);
		assertEquals(Arrays.deepToString(first), Arrays.deepToString(types()));

		setBoard(board);
		choose(options(), R.string.IDS_MENU2_NEW_BOARD);
		assertFull();

		choose(options(), R.string.IDS_MENU2_MAIN_MENU);
		host.frames(2);
		assertTrue(host.state() instanceof StateMainMenu);
	}

	/** J13: the change level dialog filters, clamps and keeps its controls in step; OK plays the level, Cancel does not. */
	@Test
	public void changeLevelDialog() {
		start(5);
		GameConfig.getInstance().setStarsCount(3, 2);
		GameConfig.getInstance().setStarsCount(5, 3);
		play(1);
		choose(options(), R.string.IDS_MENU2_CHANGE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.jumplevelEdit);
		SeekBar seek = dialog.findViewById(R.id.jumplevelSeekBar);
		assertEquals("1", edit.getText().toString());
		assertEquals(4, seek.getMax());

		edit.setText("a3");
		assertEquals("3", edit.getText().toString());
		assertEquals(2, seek.getProgress());
		assertHearts(dialog, 2);

		edit.setText("");
		assertEquals("1", edit.getText().toString());
		assertEquals(0, seek.getProgress());
		assertHearts(dialog, 0);

		edit.setText("9");
		assertEquals("5", edit.getText().toString());
		assertEquals(4, seek.getProgress());
		assertHearts(dialog, 3);
		edit.setText("123456789012");
		assertEquals("5", edit.getText().toString());

		dialog.findViewById(R.id.jumplevelBtnMinus).performClick();
		dialog.findViewById(R.id.jumplevelBtnMinus).performClick();
		assertEquals("3", edit.getText().toString());
		assertEquals(2, seek.getProgress());
		dialog.findViewById(R.id.jumplevelBtnPlus).performClick();
		assertEquals("4", edit.getText().toString());
		assertEquals(3, seek.getProgress());

		dialog.findViewById(R.id.jumplevelBtnOk).performClick();
		host.frames(2);
		assertFalse(dialog.isShowing());
		assertEquals(4, GameManager.getInstance().getPlayer().getLevel());

		host.advance(1500);
		choose(options(), R.string.IDS_MENU2_CHANGE);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.jumplevelEdit)).setText("2");
		dialog.findViewById(R.id.jumplevelBtnCancel).performClick();
		host.frames(2);
		assertFalse(dialog.isShowing());
		assertEquals(4, GameManager.getInstance().getPlayer().getLevel());
	}

	/** J14: back in play asks to leave the game; No plays on, Yes goes to the main menu. */
	@Test
	public void backDuringPlay() {
		start(0);
		play(1);
		host.key(KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(R.string.IDS_EXIT_GAME),
				((TextView) dialog.findViewById(R.id.confirmationQuestion)).getText().toString());
		dialog.findViewById(R.id.confirmBtnNo).performClick();
		host.frames(2);
		assertFalse(dialog.isShowing());
		assertTrue(host.state() instanceof StatePlay);

		host.key(KeyEvent.KEYCODE_BACK);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirmBtnYes).performClick();
		host.frames(2);
		assertTrue(host.state() instanceof StateMainMenu);
	}

	/** J18: the backdrop changes after 45 s in the main menu and after 120 s in play, not before. */
	@Test
	public void backgroundThemes() {
		start(0);
		int menuTheme = theme();
		host.jump(38500);
		assertEquals(menuTheme, theme());
		host.jump(6000);
		host.advance(3000);
		assertNotEquals(menuTheme, theme());

		host.tap(node(host.state(), 0));
		host.tap(node(host.state(), 0));
		assertTrue(host.state() instanceof StatePlay);
		int playTheme = theme();
		host.jump(100000);
		assertEquals(playTheme, theme());
		host.jump(21000);
		host.advance(1500);
		assertNotEquals(playTheme, theme());
	}

	/** Starts the game with the given highest reached level stored (0 stores nothing) and waits for the menu. */
	private void start(int maxLevel) {
		host = new GameHost();
		if (maxLevel > 0) {
			GameConfig.getInstance().setMaxLevel(maxLevel);
		}
		host.advance(1500);
	}

	/** Taps Play and the tile of the level, then waits for the board to be revealed. */
	private void play(int level) {
		host.tap(node(host.state(), 0));
		host.tap(node(host.state(), level - 1));
		assertTrue(host.state() instanceof StatePlay);
		host.advance(level > 50 ? 3000 : 2000);
	}

	/** Leaves one pair on the board, taps it and waits for the screen the game pushes. */
	private void clearInOneTap(Class<? extends GameState> pushed) {
		int cols = types()[0].length;
		int[] row = new int[cols];
		row[0] = 1;
		row[1] = 1;
		int[][] board = bottom(row);
		setBoard(board);
		host.tap(fields()[board.length - 1][0]);
		waitFor(pushed);
	}

	/** Deals a checkerboard of two types, which has no move, and waits for the try again screen. */
	private void failByCheckerboard() {
		int[][] board = types();
		for (int r = 0; r < board.length; r++) {
			for (int c = 0; c < board[r].length; c++) {
				board[r][c] = 1 + (r + c) % 2;
			}
		}
		setBoard(board);
		waitFor(StateTryAgain.class);
		assertEquals(GameManager.STATE_LEVEL_FAILED, GameManager.getInstance().getState());
		host.advance(1500);
	}

	private void waitFor(Class<? extends GameState> state) {
		for (int i = 0; i < 40 && !state.isInstance(host.state()); i++) {
			host.advance(50);
		}
		assertTrue(state.isInstance(host.state()));
	}

	/** Taps the top-bar menu button and returns the options list it opens. */
	private AlertDialog options() {
		host.tap((SceneNode) GameHost.get(GameManager.getInstance(), "mTopMenuItem"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		return alert;
	}

	private List<String> items(AlertDialog alert) {
		List<String> list = new ArrayList<String>();
		for (CharSequence item : shadowOf(alert).getItems()) {
			list.add(item.toString());
		}
		return list;
	}

	private void choose(AlertDialog alert, int label) {
		shadowOf(alert).clickOnItem(items(alert).indexOf(text(label)));
		host.idle();
	}

	private String text(int id) {
		return host.activity.getString(id);
	}

	private void assertHearts(Dialog dialog, int full) {
		int[] ids = {R.id.jumplevelImageHeart1, R.id.jumplevelImageHeart2, R.id.jumplevelImageHeart3};
		for (int i = 0; i < 3; i++) {
			ImageView heart = dialog.findViewById(ids[i]);
			assertEquals(i < full ? R.drawable.heart_dlg : R.drawable.heart_dlg_empty,
					shadowOf(heart.getDrawable()).getCreatedFromResId());
		}
	}

	/** A full board: every field holds a heart and none is cleared yet. */
	private void assertFull() {
		for (int[] row : types()) {
			for (int type : row) {
				assertNotEquals(0, type);
			}
		}
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());
		assertEquals(board().getFieldsCount(), GameManager.getInstance().getPlayer().getRemainedFields());
	}

	private static SceneNode node(GameState state, int index) {
		return ((Menu) GameHost.get(state, "mMenu")).getNodes().get(index);
	}

	private static int theme() {
		return (Integer) GameHost.get(Background.class, null, "mActiveId");
	}

	private static BoardSprite board() {
		return GameHost.get(GameManager.getInstance(), "mBoard");
	}

	private static FieldSprite[][] fields() {
		return GameHost.get(board(), "mFields");
	}

	private static int[][] types() {
		synchronized (Core.getLock()) {
			FieldSprite[][] fields = fields();
			int[][] types = new int[fields.length][fields[0].length];
			for (int r = 0; r < fields.length; r++) {
				for (int c = 0; c < fields[r].length; c++) {
					types[r][c] = fields[r][c].getFieldType();
				}
			}
			return types;
		}
	}

	/** A board of the current size, empty but for the given rows at its bottom. */
	private static int[][] bottom(int[]... rows) {
		int[][] board = new int[fields().length][fields()[0].length];
		for (int i = 0; i < rows.length; i++) {
			board[board.length - rows.length + i] = rows[i].clone();
		}
		return board;
	}

	private static void setBoard(int[][] types) {
		synchronized (Core.getLock()) {
			FieldSprite[][] fields = fields();
			for (int r = 0; r < fields.length; r++) {
				for (int c = 0; c < fields[r].length; c++) {
					fields[r][c].setFieldType(types[r][c]);
				}
			}
		}
	}
}
