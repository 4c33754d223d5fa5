/*
 * Runs one play session as a lazily created singleton that owns the current BoardSprite, the
 * Player counters and the top status bar, and moves between levels through LevelManager. Touches
 * go first to the top menu button and then, on touch-down, to the board, where each accepted touch
 * counts as a move. On each update frame in STATE_LEVEL_STARTED, it checks whether the board is
 * cleared enough or stuck, saves records and stars to GameConfig, and reports the new state to the
 * listener. Level changes rebuild the board before the player and hearts under Core.getLock(),
 * because the player reads the new board's field count.
 */
package com.norletra.magichearts;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuHandler;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;

public class GameManager {
	public static final int STATE_LEVEL_STARTED = 0;
	public static final int STATE_LEVEL_FINISHED = 1;
	public static final int STATE_LEVEL_FAILED = 2;
	public static final int STATE_GAME_FAILED = 3;
	public static final int STATE_GAME_FINISHED = 4;
	
	private static final String TAG = GameManager.class.getSimpleName();

	private static GameManager mInstance = null;
	/**
	 * Holds one of the STATE_ constants. update and onTouchEvent act only while it is
	 * STATE_LEVEL_STARTED, which is also its default value of 0.
	 */
	private int mGameState;
	private GameListener mListener;
	private boolean mIsOptionsMenu;
	private BoardSprite mBoard;

	private Sprite mTopBkg;
	private Sprite mTopBkgShadow;
	private float mSpaceTopHearts;
	private float mSpaceX;
	private Sprite mTopHeart1;
	private Sprite mTopHeart2;
	private Sprite mTopHeart3;
	private Menu mTopMenu;
	private MenuItem mTopMenuItem;
	/**
	 * Cached position of the level number, recomputed in drawTopStatus only when
	 * mTopLevelResetPosition is true.
	 */
	private int mTopLevelOffsetX;
	private int mTopLevelOffsetY;
	private int mStatusTitleSize;
	private int mStatusLevelSize;

	private Player mPlayer;
	/**
	 * Fewest moves stored for the current level, or -1 when none is stored. With -1 the status bar
	 * hides the record and any move count becomes the new record.
	 */
	private int mMovesRecord;
	private LevelManager mLevelManager;
	private boolean mTopLevelResetPosition;
	/**
	 * Level id before the last level change, which checkTopLevelPosition compares with the new id.
	 */
	private int mCurrentLevelIdOld;


	/**
	 * Synchronized so that two threads calling it first at once cannot build two instances.
	 */
	public static synchronized GameManager getInstance() {
		if (mInstance == null) {
			mInstance = new GameManager();
		}
		return mInstance;
	}

	private GameManager() {
		Debug.inf(getClass().getName(), "GameManager contructor");
		mTopBkg = new Sprite(R.drawable.top_bkg, 0, 0);
		mTopBkg.scale(Renderer.getWidth(), mTopBkg.getHeight());
		mTopBkgShadow = new Sprite(R.drawable.top_bkg_shadow, 0, 0);
		mTopBkgShadow.setCoordsY(mTopBkg.getHeight());
		mTopBkgShadow.scale(Renderer.getWidth(), mTopBkgShadow.getHeight());
		mSpaceX = 8 * Core.getScale();
		mSpaceTopHearts = 4 * Core.getScale();
		mStatusTitleSize = (int)(14 * Core.getScale());
		mStatusLevelSize = (int)(22 * Core.getScale());
		mPlayer = new Player();
		mMovesRecord = -1;
		// Playable height is the screen height minus the top bar, the ad height and a third of the
		// ad height; initBoard hands the same height to each BoardSprite.
		mLevelManager = new LevelManager(Renderer.getHeight() - mTopBkg.getHeight() - Core.getAdHeight() - Core.getAdHeight() / 3);
		prepareTopMenu();
		// Makes the first drawTopStatus compute the level number position.
		mTopLevelResetPosition = true;
	}
	
	public void restartGame(int levelToStart) {
		GameConfig.getInstance().load();
		mLevelManager.generateLevel(levelToStart);
		// The lock is held while board, player and hearts are swapped, so code synchronizing on
		// the same lock never sees them half-rebuilt. initBoard must run before initPlayer, which
		// reads the new board's field count.
		synchronized (Core.getLock()) {
			initBoard();
			initPlayer();
			initTopHearts();
			// The new level may have any number of digits, so the number is always re-centered
			// here.
			mTopLevelResetPosition = true;
			mBoard.startFieldsTransition();
		}
	}

	private void prepareTopMenu() {
		mTopMenu = new Menu();

		// Only onUp does anything here: releasing the button opens the context menu dialog after
		// the base handler's onUp runs.
		MenuHandler handler = new MenuHandlerFx() {

			@Override
			public void onUp() {
				super.onUp();
				onMenuTopShow();
			}

			@Override
			public void onMove() {
			}

			@Override
			public void onDown() {
			}
		};

		Sprite sprNormal = new Sprite(R.drawable.btn_menu_normal, 0, 0);
		Sprite sprHover = new Sprite(R.drawable.btn_menu_hover, 0, 0);
		mTopMenuItem = new MenuItem(sprNormal, sprHover, sprHover, handler);
		mTopMenu.addItem(mTopMenuItem);
		mTopMenu.setPositionType(Menu.POSITION_FREE);

		// Right-aligned inside the top bar with a gap of 8 scaled pixels, and centered vertically.
		float x = mTopBkg.getWidth() - sprNormal.getWidth()
				- 8 * Renderer.getBitmapScaleFactor();
		float y = (mTopBkg.getHeight() - sprNormal.getHeight()) / 2;
		mTopMenuItem.setCoordsXY(x, y);
	}

	private void onMenuTopShow() {
		Core.showDlg(GameConfig.DEF_MSG_DLG_MENU_CONTEXT, null);
	}

	public void update() {
		// Board animation and end-of-level checks pause once the level is finished or failed, or
		// the game ends.
		if (mGameState == STATE_LEVEL_STARTED) {
			mBoard.update();
			checkGameStatus();
		}
	}

	public void render() {
		// Drawing order sets the overlap: the board first, then the semi-transparent top bar and
		// its status over it, the menu button, and last the shadow strip just below the bar.
		mBoard.render();
		drawTopBkg();
		drawTopStatus();
		mTopMenu.render();
		mTopBkgShadow.render();
	}

	/**
	 * Drops the listener so later state changes notify nobody.
	 */
	public void finishGame() {
		mListener = null;
	}

	public boolean areMoreLevels() {
		return !mLevelManager.isLastLevel();
	}

	public void setListener(GameListener listener) {
		mListener = listener;
	}

	public void notifyListener() {
		if (mListener != null) {
			mListener.notify(this, mGameState);
		}
	}

	public boolean isOptionsMenuEnabled() {
		return mIsOptionsMenu;
	}

	public void enableOptionsMenu() {
		mIsOptionsMenu = true;
	}

	public void disableOptionsMenu() {
		mIsOptionsMenu = false;
	}

	public boolean isNextOptionsMenu() {
		// Next is offered only while the current id is below both the highest level reached in
		// GameConfig and the level count. For example, with a max level of 5, level 5 shows no
		// next.
		int maxLevel = GameConfig.getInstance().getMaxLevel();
		int id = mLevelManager.getCurrentLevelId();
		if ( (id < maxLevel) && (id < mLevelManager.getMaxLevels()) ) {
			return true;
		}
		return false;
	}

	public boolean isPrevOptionsMenu() {
		// Level id 1 is the first, so it has no previous.
		if (mLevelManager.getCurrentLevelId() > 1) {
			return true;
		}
		return false;
	}

	public boolean isUndoOptionsMenu() {
		return mBoard.isUndoAvailable();
	}


	public boolean onTouchEvent(InputEvent input) {
		boolean ret = false;

		if (mGameState == STATE_LEVEL_STARTED) {
			// The menu button gets the touch first; if it consumes it, the board never sees it.
			ret = mTopMenu.onTouchEvent(input);
			if (ret) {
				return true;
			}

			// Only touch-down counts. A touch the board accepts counts as one move and refreshes
			// the remaining blocks.
			if (input.getAction() == InputEvent.ACTION_TOUCH_DOWN) {
				ret = mBoard.touch(input.getX(), input.getY());
				if (ret) {
					// Blast sound depends on the particles type
					switch (mBoard.getParticlesType()) {
					// Particle types other than 0, 1 and 2 play no sound.
					case 0:
						Resources.playSound(6, 0);
						break;
					case 1:
						Resources.playSound(7, 0);
						break;
					case 2:
						Resources.playSound(8, 0);
						break;
					}
					mPlayer.updateMoves(1);
					mPlayer.setRemainedBlocks(mBoard.getRemainedBlocks());
				}
			}
		}
		return ret;
	}

	public void nextLevel() {
		// At the last level, moving on ends the whole game instead of loading another level.
		if (!mLevelManager.isNextLevel()) {
			Debug.inf(TAG, "No more levels!");
			gameFinished();
		} else {
			Debug.inf(TAG, "Going to play: " + mLevelManager.getCurrentLevelId() + " level");
			// The old id is saved before advancing so checkTopLevelPosition can tell whether the
			// digit count changed.
			mCurrentLevelIdOld = mLevelManager.getCurrentLevelId();
			mLevelManager.nextLevel();
			checkTopLevelPosition();
			synchronized (Core.getLock()) {
				initBoard();
				initLevel();
				initPlayer();
				initTopHearts();
				mBoard.startFieldsTransition();
			}
		}
	}

	public void previousLevel() {
		if (mLevelManager.isPreviousLevel()) {
			Debug.inf(TAG, "Going to previous level");
			mCurrentLevelIdOld = mLevelManager.getCurrentLevelId();
			mLevelManager.previousLevel();
			synchronized (Core.getLock()) {
				checkTopLevelPosition();
				initBoard();
				initLevel();
				initPlayer();
				initTopHearts();
				mBoard.startFieldsTransition();
			}
		}
	}

	public void jumpToLevel(int level) {
		synchronized (Core.getLock()) {
			mCurrentLevelIdOld = mLevelManager.getCurrentLevelId();
			mLevelManager.generateLevel(level);
			checkTopLevelPosition();
			initBoard();
			initLevel();
			initPlayer();
			initTopHearts();
			mBoard.startFieldsTransition();
		}
	}

	
	public void resetBoard() {
		synchronized(Core.getLock()) {
			// initLevel resets the state and reloads the record, counters and hearts start fresh,
			// then the existing board is reset rather than rebuilt.
			initLevel();
			initPlayer();
			initTopHearts();
			mBoard.reset();
			mBoard.startFieldsTransition();
		}
	}
	
	public void newBoard() {
		synchronized(Core.getLock()) {
			initLevel();
			initPlayer();
			initTopHearts();
			// Unlike resetBoard, asks the board for a new layout instead of restoring the current
			// one.
			mBoard.newBoard();
			mBoard.startFieldsTransition();
		}
	}

	public void undoMove() {
		// Undo gives the move back, so the move count drops by one.
		mBoard.undo();
		mPlayer.setRemainedBlocks(mBoard.getRemainedBlocks());
		mPlayer.updateMoves(-1);
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public int getState() {
		return mGameState;
	}

	private void initTopHearts() {
		int idEmpty = R.drawable.heart_empty;
		int idStar = R.drawable.heart;

		// Fresh sprites are made on each call; star counts other than 0 to 3 load no image into
		// them here.
		mTopHeart1 = new Sprite(0, 0);
		mTopHeart2 = new Sprite(0, 0);
		mTopHeart3 = new Sprite(0, 0);

		int stars = GameConfig.getInstance().getStarsCount(mLevelManager.getCurrentLevelId());
		switch (stars) {
		case 0:
			mTopHeart1.load(idEmpty);
			mTopHeart2.load(idEmpty);
			mTopHeart3.load(idEmpty);
			break;

		case 1:
			mTopHeart1.load(idStar);
			mTopHeart2.load(idEmpty);
			mTopHeart3.load(idEmpty);
			break;

		case 2:
			mTopHeart1.load(idStar);
			mTopHeart2.load(idStar);
			mTopHeart3.load(idEmpty);
			break;

		case 3:
			mTopHeart1.load(idStar);
			mTopHeart2.load(idStar);
			mTopHeart3.load(idStar);
			break;

		default:
			break;
		}
	}

	private void initPlayer() {
		mPlayer.setCurrentLevel(mLevelManager.getCurrentLevelId());
		mPlayer.setMoves(0);
		// Reads mBoard, so initBoard must already have built the board for this level.
		mPlayer.setRemainedBlocks(mBoard.getFieldsCount());
	}

	private void initLevel() {
		Debug.inf(TAG, "initLevel");
		mGameState = STATE_LEVEL_STARTED;
		mPlayer.setCurrentLevel(mLevelManager.getCurrentLevelId());
		// The record and highest level come from GameConfig; the current id is saved as the last
		// level and raises the stored max level when higher.
		mMovesRecord = GameConfig.getInstance().getMovesRecord(mLevelManager.getCurrentLevelId());
		GameConfig.getInstance().setLastLevel(mLevelManager.getCurrentLevelId());
		int maxLevel = GameConfig.getInstance().getMaxLevel();
		if (mLevelManager.getCurrentLevelId() > maxLevel) {
			GameConfig.getInstance().setMaxLevel(mLevelManager.getCurrentLevelId());
		}
		// The listener hears STATE_LEVEL_STARTED.
		notifyListener();
	}

	public void restartLevel() {
		synchronized (Core.getLock()) {
			initLevel();
			initPlayer();
			initTopHearts();
			mBoard.reset();
			mBoard.startFieldsTransition();
		}
	}
	
	private void checkGameStatus() {
		// Both outcomes wait until the particles stop, so the result is decided after the blast
		// animation ends.
		if ( (mBoard.areParticlesActive() == false) && (isLevelFinished()) ) {
			// The record is saved when this run used fewer moves, or when none is stored yet (-1).
			if ( (mPlayer.getMoves() < mMovesRecord) || (mMovesRecord == -1) ) {
				GameConfig.getInstance().setMovesRecord(mLevelManager.getCurrentLevelId(), mPlayer.getMoves());
			}
			levelFinished();
		} else if ( (mBoard.areParticlesActive() == false) && (mBoard.isMovePossible() == false) ) {
			Debug.inf(TAG, "Move is not possible!");
			levelFailed();
		}
	}

	private boolean isLevelFinished() {
		boolean result = true;
		// No fields left always finishes the level.
		if ( mPlayer.getRemainedFields() == 0 ) {
		} else if (mBoard.isMovePossible() == true) {
			result = false;
		} else {
			// No moves left: the level counts as finished if few enough fields remain
			int typesCount = mLevelManager.getCurrentLevel().getTypesCount();
			// Stuck boards still finish with a few leftovers: up to 6 with 5 types, 3 with 4 types
			// and 2 otherwise. For example, 4 types with 3 fields left and no move counts as
			// finished, yet levelFinished awards 0 stars.
			if (typesCount == 5) {
				if (mPlayer.getRemainedFields() > 6) {
					result = false;
				}
			} else if (typesCount == 4) {
				if (mPlayer.getRemainedFields() > 3) {
					result = false;
				}
			} else {
				if (mPlayer.getRemainedFields() > 2) {
					result = false;
				}
			}
		}
		return result;
	}
	
	private void levelFinished() {
		Resources.playSound(4, 0);
		mGameState = STATE_LEVEL_FINISHED;
		int stars = 0;
		// Stars by leftovers: 0 left gives 3 stars, 1 gives 2, 2 gives 1, and more gives 0.
		switch(mPlayer.getRemainedFields()) {
		case 0: stars = 3; break;
		case 1: stars = 2; break;
		case 2: stars = 1; break;
		}
		int currentStars = GameConfig.getInstance().getStarsCount(mLevelManager.getCurrentLevelId());
		// Stored stars only go up, so a worse replay keeps the best count, while the player still
		// gets this run's stars.
		if (stars > currentStars) {
			GameConfig.getInstance().setStarsCount(mLevelManager.getCurrentLevelId(), stars);
		}
		mPlayer.setStars(stars);
		notifyListener();
	}

	private void levelFailed() {
		Resources.playSound(5, 0);
		mGameState = STATE_LEVEL_FAILED;
		notifyListener();
	}

	private void gameFinished() {
		Debug.inf(TAG, "Game finished!");
		Resources.playSound(4, 0);
		mGameState = STATE_GAME_FINISHED;
		notifyListener();
	}

	private void initBoard() {
		// The board spans the screen width below the top bar, offset down by the bar's height.
		mBoard = new BoardSprite(
				mLevelManager.getCurrentLevel().getRows(),
				mLevelManager.getCurrentLevel().getCols(),
				Renderer.getWidth(),
				Renderer.getHeight() - mTopBkg.getHeight() - Core.getAdHeight() - Core.getAdHeight() / 3,
				mLevelManager.getCurrentLevel().getFieldsTypesCount(),
				0,
				mTopBkg.getHeight());
	}

	private void drawTopBkg() {
		mTopBkg.setAlpha(200);
		mTopBkg.render();
	}

	private void drawTopStatus() {
		float x;
		float y;
		float xOffsStart;
		float xOffsEnd;
		int h;
		// Shows the move count, followed by "/record" when a record exists; for example, 12 moves
		// with a record of 9 reads 12/9.
		String title = "" + mPlayer.getMoves();
		if (mMovesRecord != -1) {
			title = title + "/" + Integer.toString(mMovesRecord);
		}

		Renderer.setStrokeWidth(0);
		Renderer.setStyle(Paint.Style.FILL);
		Renderer.setTypeface(Typeface.DEFAULT);
		Renderer.setTextSize(mStatusTitleSize);
		Rect bounds = Renderer.getTextBounds(title);
		h = bounds.height();
		x = mSpaceX;
		// A baseline at (barHeight - textHeight) / 2 + textHeight centers the text vertically; for
		// example, bar 60 and text 14 give 23 + 14 = 37.
		y = (mTopBkg.getHeight() - h) / 2 + h;

		if ( mPlayer.getMoves() >= mMovesRecord && mMovesRecord != -1) {
			Renderer.setColor(0xff000000);
		} else {
			Renderer.setColor(0xff000000);
		}
		Renderer.drawText(title, x, y);
		x += mSpaceX + bounds.width();

		// Render stars
		y = (mTopBkg.getHeight() - mTopHeart1.getHeight()) / 2;
		// Hearts are laid left to right after the moves text, each centered vertically and spaced
		// by mSpaceTopHearts.
		mTopHeart1.setCoordsXY(x, y);
		x += mSpaceTopHearts + mTopHeart1.getWidth();
		y = (mTopBkg.getHeight() - mTopHeart2.getHeight()) / 2;
		mTopHeart2.setCoordsXY(x, y);
		x += mSpaceTopHearts + mTopHeart2.getWidth();
		y = (mTopBkg.getHeight() - mTopHeart3.getHeight()) / 2;
		mTopHeart3.setCoordsXY(x, y);
		mTopHeart1.render();
		mTopHeart2.render();
		mTopHeart3.render();
		// Right edge of the last heart; the level number is centered between here and the fields
		// count.
		xOffsStart = x + mTopHeart3.getWidth();

		// Render fields count
		int fieldsCount = mBoard.getFieldsCount();
		// Cleared fields over total; for example, 25 fields with 7 left reads 18/25.
		title = (fieldsCount - mPlayer.getRemainedFields()) + "/" + fieldsCount;
		Renderer.setTextSize(mStatusTitleSize);
		Renderer.setColor(0xff000000);
		bounds = Renderer.getTextBounds(title);
		// Right-aligned 18 scaled pixels to the left of the menu button.
		x = mTopMenuItem.getCoordsX() - bounds.width()
				- 18 * Renderer.getBitmapScaleFactor();
		xOffsEnd = x;
		h = bounds.height();
		y = (mTopBkg.getHeight() - h) / 2 + h;
		Renderer.drawText(title, x, y);

		// Render level number
		title = Integer.toString(mLevelManager.getCurrentLevelId());
		Renderer.setColor(0xff000000);
		Renderer.setTypeface(Typeface.DEFAULT_BOLD);
		Renderer.setTextSize(mStatusLevelSize);

		// Centered between the hearts and the fields count
		if (mTopLevelResetPosition) {
			bounds = Renderer.getTextBounds(title);
			// For example, hearts ending at 120, the fields count starting at 300 and text 20 wide
			// give (300 - 120 - 20) / 2 + 120 = 200.
			mTopLevelOffsetX = (int)((xOffsEnd - xOffsStart - bounds.width()) / 2 + xOffsStart);
			h = bounds.height();
			mTopLevelOffsetY = (mTopBkg.getHeight() - h) / 2 + h;
			mTopLevelResetPosition = false;
		}
		Renderer.drawText(title, mTopLevelOffsetX, mTopLevelOffsetY);
	}

	/**
	 * Flags re-centring when the id goes from below 10 to 10 or more, or from 10 or more to below
	 * 10.
	 */
	private void checkTopLevelPosition() {
		// For example, going from 9 to 10 sets the flag, while 10 to 11 keeps the cached position.
		if ( ( (mCurrentLevelIdOld >= 10) && (mLevelManager.getCurrentLevelId() < 10)) ||
			 ( (mCurrentLevelIdOld < 10) && (mLevelManager.getCurrentLevelId() >= 10)) ) {
			mTopLevelResetPosition = true;
		}
	}
}
