package com.norletra.magichearts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuHandler;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Text;

/**
 * Closing screen pushed over the game when the last level is finished: a headline and one button
 * that leads to the main menu, as the back key does.
 */
public class StateLevelsDone extends GameState
{
	private Menu mMenu;
	private Text mText;

	@Override
	public int onInit()
	{
		super.onInit();

		Core.showAd();
		GameManager.getInstance().disableOptionsMenu();

		MenuHandler handler = new MenuHandlerFx() {
			@Override
			public void onUp()
			{
				super.onUp();
				changeState(new StateMainMenu(true));
			}
		};
		mMenu = new Menu();
		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg, R.drawable.menu_bkg_hover,
				Core.getString(R.string.IDS_MENU_MAIN_MENU), handler));
		mMenu.setPositionType(Menu.POSITION_CENTER);

		// The headline stands centred above the button, as on the next level screen.
		int size = (int) (30 * Core.getScale());
		mText = new Text(Core.getString(R.string.IDS_ALL_LEVELS_DONE), 0, 0, size, Color.WHITE);
		mText.setTypeface(Typeface.DEFAULT_BOLD);
		mText.setStrokeEnable(!GameConfig.getInstance().isScreenSmall());
		mText.setStrokeWidth(1);
		mText.setStrokeColor(Color.RED);
		GameConfig.getInstance().initTextSize(mText, size, Renderer.getWidth(),
				(int) (20 * Core.getBitmapScale()));
		mText.setCoordsXY((Renderer.getWidth() - mText.getWidth()) / 2,
				mMenu.getNodes().get(0).getCoordsY() - size);

		return 0;
	}

	@Override
	public int onUpdate()
	{
		mMenu.update();
		return 0;
	}

	@Override
	public int onRender()
	{
		mText.render();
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
			changeState(new StateMainMenu(true));
		}
		return true;
	}
}
