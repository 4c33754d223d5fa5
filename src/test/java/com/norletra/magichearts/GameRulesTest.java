package com.norletra.magichearts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class GameRulesTest {
	private GameHost host;

	@After
	public void tearDown() {
		host.destroy();
	}

	/** LevelManager: columns and types by level band, rows filling the height, type counts summing to the board. */
	@Test
	public void levelSizes() {
		host = new GameHost();
		LevelManager levels = new LevelManager(700);
		// level, cols, rows, types counts; width 480, height 700
		assertLevel(levels, 1, 4, 5, 10, 10);
		assertLevel(levels, 8, 7, 10, 23, 23, 24);
		assertLevel(levels, 9, 7, 10, 17, 17, 17, 19);
		assertLevel(levels, 18, 10, 14, 35, 35, 35, 35);
		assertLevel(levels, 19, 11, 16, 88, 88);
		assertLevel(levels, 26, 12, 17, 49, 47, 47, 47, 14);
		assertFalse(levels.isLastLevel());
		assertLevel(levels, 60, 21, 31, 217, 217, 217);
		assertTrue(levels.isLastLevel());
	}

	/** BoardSprite: flood fill takes the orthogonal group only, hearts fall in order, empty columns close up, undo, stuck board. */
	@Test
	public void boardRules() {
		host = new GameHost();
		host.advance(1500);
		BoardSprite board;
		synchronized (Core.getLock()) {
			board = new BoardSprite(4, 5, 400, 400, new int[] {10, 10}, 0, 0);
		}
		settle(board);
		int[][] start = {
				{2, 1, 3, 2, 1},
				{1, 1, 2, 1, 2},
				{2, 1, 1, 2, 1},
				{1, 2, 1, 2, 2}};
		setTypes(board, start);

		// A lone heart, even with same hearts diagonal to it, clears nothing.
		assertFalse(touch(board, 1, 3));
		assertEquals(Arrays.deepToString(start), Arrays.deepToString(types(board)));
		assertFalse(board.isUndoAvailable());

		assertTrue(touch(board, 1, 1));
		settle(board);
		assertEquals(Arrays.deepToString(new int[][] {
				{0, 0, 0, 2, 1},
				{2, 0, 0, 1, 2},
				{2, 0, 3, 2, 1},
				{1, 2, 2, 2, 2}}), Arrays.deepToString(types(board)));
		assertEquals(14, board.getRemainedBlocks());

		synchronized (Core.getLock()) {
			board.undo();
		}
		assertEquals(Arrays.deepToString(start), Arrays.deepToString(types(board)));
		assertFalse(board.isUndoAvailable());

		setTypes(board, new int[][] {
				{0, 0, 0, 0, 0},
				{0, 2, 2, 0, 1},
				{1, 2, 2, 3, 4},
				{3, 2, 2, 1, 3}});
		assertTrue(touch(board, 2, 1));
		settle(board);
		assertEquals(Arrays.deepToString(new int[][] {
				{0, 0, 0, 0, 0},
				{0, 0, 1, 0, 0},
				{1, 3, 4, 0, 0},
				{3, 1, 3, 0, 0}}), Arrays.deepToString(types(board)));

		int[][] checker = new int[4][5];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 5; c++) {
				checker[r][c] = 1 + (r + c) % 2;
			}
		}
		setTypes(board, checker);
		synchronized (Core.getLock()) {
			assertFalse(board.isMovePossible());
			((FieldSprite[][]) GameHost.get(board, "mFields"))[3][4].setFieldType(1);
			assertTrue(board.isMovePossible());
		}

		// A board made without type counts shuffles the hearts it holds.
		BoardSprite plain;
		synchronized (Core.getLock()) {
			plain = new BoardSprite(2, 3, 300, 200);
		}
		setTypes(plain, new int[][] {{1, 1, 2}, {2, 3, 3}});
		synchronized (Core.getLock()) {
			plain.newBoard();
		}
		int[] shuffled = Arrays.stream(types(plain)).flatMapToInt(Arrays::stream).sorted().toArray();
		assertArrayEquals(new int[] {1, 1, 2, 2, 3, 3}, shuffled);
	}

	/** BackgroundField: an icon rising in at the bottom edge shows its start alpha, not a wrapped one. */
	@Test
	public void iconRisingInKeepsStartAlpha() {
		host = new GameHost();
		synchronized (Core.getLock()) {
			BackgroundField icon = new BackgroundField(GameHost.WIDTH, GameHost.HEIGHT, 255, 0);
			icon.setCoordsY(GameHost.HEIGHT - 1);
			icon.update();
			assertEquals(255, icon.getAlpha());
		}
	}

	/** GameManager: with no move left, few hearts finish with 3/2/1/0 stars by the types count, more fail; only better stars are stored. */
	@Test
	public void finishOrFail() {
		host = new GameHost();
		host.advance(1500);
		host.tap(node(host.state(), 0));
		host.tap(node(host.state(), 0));
		host.advance(2000);

		assertFinished(round(2, 1), 2);
		assertEquals(2, GameConfig.getInstance().getStarsCount(1));
		assertFinished(round(2, 2), 1);
		assertEquals(2, GameConfig.getInstance().getStarsCount(1));
		assertTrue(round(2, 3) instanceof StateTryAgain);

		assertFinished(round(4, 3), 0);
		assertEquals(2, GameConfig.getInstance().getStarsCount(1));
		assertTrue(round(4, 4) instanceof StateTryAgain);

		assertFinished(round(5, 6), 0);
		assertTrue(round(5, 7) instanceof StateTryAgain);

		assertFinished(round(2, 0), 3);
		assertEquals(3, GameConfig.getInstance().getStarsCount(1));
	}

	private static void assertLevel(LevelManager levels, int level, int cols, int rows, int... counts) {
		levels.generateLevel(level);
		Level l = levels.getCurrentLevel();
		String name = "level " + level;
		assertEquals(name, level, l.getNumber());
		assertEquals(name, cols, l.getCols());
		assertEquals(name, rows, l.getRows());
		assertEquals(name, counts.length, l.getTypesCount());
		assertArrayEquals(name, counts, l.getFieldsTypesCount());
	}

	/**
	 * Sets the level's types count and a board of the given lone hearts (a two-type checkerboard
	 * along the bottom) with one pair on top, taps the pair and returns the screen the game pushes;
	 * then leaves it and resets the level for the next round.
	 */
	private GameState round(int typesCount, int left) {
		GameManager game = GameManager.getInstance();
		FieldSprite[][] fields = GameHost.get(GameHost.get(game, "mBoard"), "mFields");
		int rows = fields.length;
		int cols = fields[0].length;
		FieldSprite pair = fields[rows - 1 - left / cols][left % cols];
		synchronized (Core.getLock()) {
			((LevelManager) GameHost.get(game, "mLevelManager")).getCurrentLevel().setTypesCount(typesCount);
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					fields[r][c].setFieldType(0);
				}
			}
			for (int i = 0; i < left; i++) {
				int r = rows - 1 - i / cols;
				int c = i % cols;
				fields[r][c].setFieldType(1 + (r + c) % 2);
			}
			pair.setFieldType(3);
			fields[pair.mRow - 1][pair.mCol].setFieldType(3);
		}
		host.tap(pair);
		for (int i = 0; i < 40 && host.state() instanceof StatePlay; i++) {
			host.advance(50);
		}
		GameState pushed = host.state();
		assertEquals(left, game.getPlayer().getRemainedFields());
		synchronized (Core.getLock()) {
			Core.popState();
			game.resetBoard();
		}
		host.advance(1000);
		return pushed;
	}

	private static void assertFinished(GameState pushed, int stars) {
		assertTrue(pushed instanceof StateNextLevel);
		assertEquals(stars, GameManager.getInstance().getPlayer().getStars());
	}

	/** Moves the clock on and updates the board as the game's frames do, until its animations have played out. */
	private void settle(BoardSprite board) {
		for (int i = 0; i < 10; i++) {
			host.jump(60);
			synchronized (Core.getLock()) {
				for (int j = 0; j < 6; j++) {
					board.update();
				}
			}
		}
	}

	private static boolean touch(BoardSprite board, int row, int col) {
		synchronized (Core.getLock()) {
			FieldSprite field = ((FieldSprite[][]) GameHost.get(board, "mFields"))[row][col];
			return board.touch(field.getCoordsX() + field.getWidth() / 2, field.getCoordsY() + field.getHeight() / 2);
		}
	}

	private static void setTypes(BoardSprite board, int[][] types) {
		synchronized (Core.getLock()) {
			FieldSprite[][] fields = GameHost.get(board, "mFields");
			for (int r = 0; r < types.length; r++) {
				for (int c = 0; c < types[r].length; c++) {
					fields[r][c].setFieldType(types[r][c]);
				}
			}
		}
	}

	private static int[][] types(BoardSprite board) {
		synchronized (Core.getLock()) {
			FieldSprite[][] fields = GameHost.get(board, "mFields");
			int[][] types = new int[fields.length][fields[0].length];
			for (int r = 0; r < fields.length; r++) {
				for (int c = 0; c < fields[r].length; c++) {
					types[r][c] = fields[r][c].getFieldType();
				}
			}
			return types;
		}
	}

	private static SceneNode node(GameState state, int index) {
		return ((Menu) GameHost.get(state, "mMenu")).getNodes().get(index);
	}
}
