package com.norletra.magichearts;

import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;

/**
 * Level choice, opened by the main menu's Play. Every level is a LevelInfo tile in a grid that
 * fits the screen: locked above the highest reached level (level 1 is always open), the last
 * played one marked current, each with its stars. A tap on an unlocked tile plays that level.
 */
public class StateChooseLevel extends GameState
{
	private static final String TAG = StateChooseLevel.class.getSimpleName();
	private static final int DEF_COLS = 6;

	private Menu mMenu;

	@Override
	public int onInit()
	{
		super.onInit();

		Core.showAd();

		int maxLevel = GameConfig.getInstance().getMaxLevel();
		int lastLevel = GameConfig.getInstance().getLastLevel();

		mMenu = new Menu();
		mMenu.setPositionType(Menu.POSITION_FREE);
		for (int i = 0; i < LevelManager.DEF_MAX_LEVELS; i++) {
			// Tile i shows level i + 1
			boolean unlocked = (i + 1 <= maxLevel) || (i == 0);
			boolean current = (i + 1 == lastLevel);
			int stars = GameConfig.getInstance().getStarsCount(i + 1);

			LevelInfo normal = new LevelInfo(i, unlocked, stars, current, false);
			normal.init();
			LevelInfo hover = new LevelInfo(i, unlocked, stars, current, true);
			hover.init();
			mMenu.addItem(new MenuItem(normal, hover, hover, new LevelHandler(i, unlocked)));
		}
		layoutTiles();

		return 0;
	}

	@Override
	public int onUpdate()
	{
		Background.update();
		mMenu.update();
		return 0;
	}

	@Override
	public int onRender()
	{
		Background.render();
		mMenu.render();
		return 0;
	}

	@Override
	public boolean onTouchEvent(InputEvent event)
	{
		return mMenu.onTouchEvent(event);
	}

	@Override
	public boolean onKeyEvent(InputEvent event)
	{
		// Back key released
		if (event.getAction() == InputEvent.ACTION_KEY_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			changeState(new StateMainMenu(false));
		}
		return true;
	}

	/**
	 * DEF_COLS tiles a row with equal gaps around them, the gaps kept as small vertically if the
	 * rows fit above the ad, and the whole grid centred there.
	 */
	private void layoutTiles()
	{
		int tileWidth = mMenu.getNodes().get(0).getWidth();
		int tileHeight = mMenu.getNodes().get(0).getHeight();
		int rows = (LevelManager.DEF_MAX_LEVELS + DEF_COLS - 1) / DEF_COLS;
		int height = Renderer.getHeight() - Core.getAdHeight();

		float spaceX = (Renderer.getWidth() - DEF_COLS * tileWidth) / (float) (DEF_COLS + 1);
		float spaceY = Math.min(spaceX, (height - rows * tileHeight) / (float) (rows + 1));
		float top = (height - rows * tileHeight - (rows - 1) * spaceY) / 2;

		for (int i = 0; i < mMenu.getNodes().size(); i++) {
			int row = i / DEF_COLS;
			int col = i % DEF_COLS;
			mMenu.getNodes().get(i).setCoordsXY(spaceX + col * (tileWidth + spaceX),
					top + row * (tileHeight + spaceY));
		}
	}

	private void startLevel(int level)
	{
		Debug.inf(TAG, "Going to play level " + (level + 1));
		int res = changeState(new StatePlay(level));
		if (res != 0) {
			Debug.err(TAG, "Problem with changing the state!");
		}
	}

	private class LevelHandler extends MenuHandlerFx
	{
		private int mLevel;
		private boolean mUnlocked;

		public LevelHandler(int level, boolean unlocked)
		{
			mLevel = level;
			mUnlocked = unlocked;
		}

		@Override
		public void onUp()
		{
			if (mUnlocked) {
				super.onUp();
				startLevel(mLevel);
			}
		}
	}
}
