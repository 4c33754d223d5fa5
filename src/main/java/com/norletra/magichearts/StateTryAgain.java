/*
 * Runs the retry screen shown after a failed level: a randomly chosen headline and a fixed failure
 * line above a three-item menu (try again, new board, main menu). onInit builds the menu before
 * the texts, because text placement reads the menu's height and offset, and then staggers a
 * slide-and-fade-in over the items and texts. Choosing an item, or releasing the back key, starts
 * the mirrored slide-out. A listener on the last item's position modifier performs the chosen
 * action when that animation ends. Touch and back input are ignored while any menu modifier is
 * running, so a second choice cannot start during an animation.
 */
package com.norletra.magichearts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuHandler;
import com.norletra.core.Renderer;
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierListener;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector3d;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class StateTryAgain extends GameState
{
	private final static String TAG = StateTryAgain.class.getSimpleName();
	private final static int MENU_BTN_SPACE = 0;
	private Menu mMenu;
	private int mHelpTextSize;
	private int mHelpTextSpace;
	private Text mText1;
	private Text mText2;
	/**
	 * Selects which finish listener initMenuOutAnimation attaches, and so what happens once the
	 * out-animation ends.
	 */
	private enum MenuAction {ACTION_TRY_AGAIN, ACTION_NEW_BOARD,
		ACTION_MAIN_MENU};
	/**
	 * Candidate headline strings; prepareText picks one of them at random each time the state
	 * initializes.
	 */
	private static int [] mTextsIds = {R.string.IDS_TRY_AGAIN_1,
		R.string.IDS_TRY_AGAIN_2, R.string.IDS_TRY_AGAIN_3,
		R.string.IDS_TRY_AGAIN_4};

	/**
	 * Initializes the new state - try again state.
	 *
	 * @return int<br>'0' on success<br>
	 * !='0' on error
	 */
	public int onInit()
	{
		super.onInit();

		// Base help-text size and gap in pixels, scaled by Core.getScale(); at scale 1.5 they
		// become 30 and 7, since 7.5 is truncated.
		mHelpTextSize = (int)(20.0f * Core.getScale());
		mHelpTextSpace = (int)(5.0f * Core.getScale());

		// show ad
		Core.showAd();

		// Order matters: prepareText positions the texts from mMenu's height and vertical offset,
		// so the menu must already be built and configured.
		prepareMenu();
		prepareText();

		// disable options menu
		GameManager.getInstance().disableOptionsMenu();

		// prepare animation
		initMenuInAnimation();

		return 0;
	}

	/**
	 * Terminates the try again state.
	 *
	 * @return int <br>'0' on success<br>
	 * !='0' on error
	 */
	public int onTerm()
	{
		super.onTerm();
		// Turns the options menu back on, undoing the disable done in onInit.
		Debug.inf(this.getClass().getName(), "onTerm()");

		// enable options menu
		GameManager.getInstance().enableOptionsMenu();

		return 0;
	}

	/**
	 * Pauses menu.
	 */
	public int onPause()
	{
		super.onPause();
		Debug.inf(this.getClass().getName(), "onPause()");

		return 0;
	}

	/**
	 * Resumes menu.
	 */
	public int onResume()
	{
		super.onResume();

		return 0;
	}

	/**
	 * Updates menu.
	 */
	public int onUpdate()
	{
		// The slide and alpha modifiers on the menu and both texts only progress through these
		// per-frame update calls.
		mMenu.update();
		mText1.update();
		mText2.update();

		return 0;
	}

	/**
	 * Renders try again state.
	 *
	 * @return int<br>'0' on success<br>
	 * !='0' on error
	 */
	public int onRender()
	{
		// draw help texts
		drawHelp();

		// The texts are drawn before the menu, so menu items paint over them where they overlap.
		mMenu.render();

		return 0;
	}

	/**
	 * Handles touch screen input.
	 *
	 * @return boolean<br>'true' if event was consumed<br>
	 * 'false' if event was not consumed
	 */
	public boolean onTouchEvent(InputEvent event)
	{
		// While any menu modifier is still animating, touches are consumed without reaching the
		// menu.
		return mMenu.areModifiersActive() ? true : mMenu.onTouchEvent(event);
	}

	/**
	 * Handles key input.
	 *
	 * @return boolean<br>'true' if event was consumed<br>
	 * 'false' if event was not consumed
	 */
	public boolean onKeyEvent(InputEvent event)
	{
		// check if 'back' was pressed
		if (event.getAction() == InputEvent.ACTION_KEY_DOWN &&
			event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			Debug.inf(TAG, "--------- StateNextLevel.back DOWN!");
		}
		else if (event.getAction() == InputEvent.ACTION_KEY_UP && 
			event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Acting on key up, and only when no menu modifier is active, gives back the same
			// effect as the try-again item.
			Debug.inf(TAG, "--------- StateNextLevel.back UP!");
			// back pressed, so let's try again
			if (!mMenu.areModifiersActive())
				onMenuTryAgain();
		}

		// Every key event is reported as consumed, including keys other than back.
		return true;
	}

	/**
	 * Adds the three items in display order; each item's index in this order decides which side it
	 * slides from in the in and out animations.
	 */
	private void prepareMenu()
	{
		// allocate
		mMenu = new Menu();

		// handlers
		MenuHandler tryAgainHandler = new MenuHandlerFx()
		{
			public void onDown(){}
			public void onUp()
			{
				super.onUp();
				onMenuTryAgain();
			}
			public void onMove(){}
		};

		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg,
			R.drawable.menu_bkg_hover,
			Core.getString(R.string.IDS_MENU_TRY_AGAIN),
			tryAgainHandler));

		// messages handlers
		MenuHandler newBoardHandler = new MenuHandlerFx()
		{
			public void onDown(){}
			public void onUp()
			{
				super.onUp();
				onMenuNewBoard();
			}
			public void onMove(){}
		};

		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg,
			R.drawable.menu_bkg_hover,
			Core.getString(R.string.IDS_MENU_NEW_BOARD),
			newBoardHandler));

		// messages handlers
		MenuHandler mainMenuHandler = new MenuHandlerFx()
		{
			public void onDown(){}
			public void onUp()
			{
				super.onUp();
				onMenuMainMenu();
			}
			public void onMove(){}
		};

		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg,
			R.drawable.menu_bkg_hover,
			Core.getString(R.string.IDS_MENU_MAIN_MENU),
			mainMenuHandler));

		// Centers the item stack with no extra gap between items and shifts it down by 25 scaled
		// pixels; prepareText reads this offset later.
		mMenu.setPositionType(Menu.POSITION_CENTER);
		mMenu.setVerticalItemsOffset(MENU_BTN_SPACE);
		mMenu.setOffset(0, 25.0f * Core.getScale());
	}

	/**
	 * Each menu action only starts the out-animation; the real work waits for the matching finish
	 * listener.
	 */
	private void onMenuTryAgain()
	{
		// prepare out menu animation
		initMenuOutAnimation(MenuAction.ACTION_TRY_AGAIN);
	}

	private void onMenuNewBoard()
	{
		// prepare out menu animation
		initMenuOutAnimation(MenuAction.ACTION_NEW_BOARD);
	}

	private void onMenuMainMenu()
	{
		//prepare out menu animation
		initMenuOutAnimation(MenuAction.ACTION_MAIN_MENU);
	}

	/**
	 * Items at even indices enter from the left edge (x = -width) and odd ones from the right edge
	 * (x = screen width), each fading from alpha 0 to 255. Each item starts DEF_ANIM_MENU_DELAY
	 * after the previous one, so three items start at offset, offset + delay and offset + 2 *
	 * delay.
	 */
	private void initMenuInAnimation()
	{
		ModifierPosition modPos = null;
		ModifierAlpha modAlpha = null;
		long start = GameConfig.DEF_ANIM_START_OFFSET;
		long dur = GameConfig.DEF_ANIM_DURATION;
		int count = 0;

		Vector<SceneNode> nodes = mMenu.getNodes();
		Enumeration <SceneNode> e = nodes.elements();
		Vector3d beg;
		Vector3d end;
		SceneNode node;

		// loop through menu items
		while (e.hasMoreElements())
		{
			node = e.nextElement();
			// A null node still advances start and count, so the stagger and the left/right
			// alternation follow position in the list.
			if (node != null)
			{
				// add in animation
				if (count % 2 == 0)
				{
					// end is captured before the node is moved off-screen, so it keeps the
					// laid-out x as the target.
					beg = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
					end = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

					// set coords
					node.setCoordsX(-node.getWidth());
				}
				else
				{
					beg = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
					end = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

					// set coords
					node.setCoordsX(Renderer.getWidth());
				}

				modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
					beg, end, start, dur);
				node.addModifier(modPos);

				// add alpha
				int alphaBeg = 0;
				int alphaEnd = 255;
				node.setAlpha(alphaBeg);
				modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaBeg, alphaEnd, start, dur);
				node.addModifier(modAlpha);
			}

			start += GameConfig.DEF_ANIM_MENU_DELAY;
			count++;
		}

		// add listener to the last animation
		modPos.addListener(new onMenuAnimationInListener());

		// prepare texts animation
		start = GameConfig.DEF_ANIM_START_OFFSET;
		// The texts fade in on the same schedule as the first two items: mText1 with item 0 and
		// mText2 with item 1.
		int alphaBeg = 0;
		int alphaEnd = 255;
		mText1.setAlpha(alphaBeg);
		modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
			alphaBeg, alphaEnd, start, dur);
		mText1.addModifier(modAlpha);

		start += GameConfig.DEF_ANIM_MENU_DELAY;
		alphaBeg = 0;
		alphaEnd = 255;
		mText2.setAlpha(alphaBeg);
		modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
			alphaBeg, alphaEnd, start, dur);
		mText2.addModifier(modAlpha);
	}

	/**
	 * Mirrors initMenuInAnimation: items at even indices leave to the right and odd ones to the
	 * left, with QUADRATICIN easing on position, the same per-item delay, and alpha going from 255
	 * to 0.
	 */
	private void initMenuOutAnimation(MenuAction action)
	{
		ModifierPosition modPos = null;
		ModifierAlpha modAlpha = null;
		long start = GameConfig.DEF_ANIM_START_OFFSET;
		long dur = GameConfig.DEF_ANIM_DURATION;
		int count = 0;

		Vector<SceneNode> nodes = mMenu.getNodes();
		Enumeration <SceneNode> e = nodes.elements();
		Vector3d beg;
		Vector3d end;
		SceneNode node;

		// loop through menu items
		while (e.hasMoreElements())
		{
			node = e.nextElement();
			if (node != null)
			{
				// add out animation
				if (count % 2 == 0)
				{
					beg = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
					end = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
				}
				else
				{
					beg = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
					end = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
				}

				modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICIN,
					beg, end, start, dur);
				node.addModifier(modPos);

				// add alpha modifier
				int alphaBeg = 255;
				int alphaEnd = 0;
				node.setAlpha(alphaBeg);
				modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaBeg, alphaEnd, start, dur);
				node.addModifier(modAlpha);
			}

			start += GameConfig.DEF_ANIM_MENU_DELAY;
			count++;
		}

		// The listener goes on the position modifier of the last non-null item. Its start is
		// latest and every duration is equal, so it finishes last and the action runs only after
		// every item has left.
		switch(action)
		{
			case ACTION_TRY_AGAIN:
				// add listener to the last animation
				modPos.addListener(new onMenuTryAgainListener());
				break;
			case ACTION_NEW_BOARD:
				// add listener to the last animation
				modPos.addListener(new onMenuNewBoardListener());
				break;
			case ACTION_MAIN_MENU:
				// add listener to the last animation
				modPos.addListener(new onMenuMainMenuListener());
				break;
		}

		// prepare texts animation
		start = GameConfig.DEF_ANIM_START_OFFSET;
		int alphaBeg = 255;
		int alphaEnd = 0;
		mText1.setAlpha(alphaBeg);
		modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
			alphaBeg, alphaEnd, start, dur);
		mText1.addModifier(modAlpha);

		start += GameConfig.DEF_ANIM_MENU_DELAY;
		alphaBeg = 255;
		alphaEnd = 0;
		mText2.setAlpha(alphaBeg);
		modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
			alphaBeg, alphaEnd, start, dur);
		mText2.addModifier(modAlpha);
	}

	/**
	 * Resets the board, pops this state to reveal the one beneath, and then sends the
	 * level-animation-finished message; a failed pop is logged, but the message is still sent.
	 */
	private class onMenuTryAgainListener implements ModifierListener
	{
		public void onFinish()
		{
			Debug.inf(TAG, "Going to reset level");
			GameManager.getInstance().resetBoard();

			// pop the state
			int ret = Core.popState();
			if (ret != 0)
				Debug.err(this.getClass().getName(), "Problem with poping the state!");

			// start the timer
			Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED, null);
		}
	}

	/**
	 * Same sequence as the try-again listener, except that GameManager is asked for a new board
	 * instead of a reset.
	 */
	private class onMenuNewBoardListener implements ModifierListener
	{
		public void onFinish()
		{
			Debug.inf(TAG, "Going to reset level");
			GameManager.getInstance().newBoard();

			// pop the state
			int ret = Core.popState();
			if (ret != 0)
				Debug.err(this.getClass().getName(), "Problem with poping the state!");

			// start the timer
			Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED, null);
		}
	}

	/**
	 * Replaces this state with a main-menu state instead of popping it.
	 */
	private class onMenuMainMenuListener implements ModifierListener
	{
		public void onFinish()
		{
			// change the state
			int ret = Core.changeState(new StateMainMenu(true));
			if (ret != 0)
				Debug.err(this.getClass().getName(), "Problem with changing the state!"); 
		}
	}

	private class onMenuAnimationInListener implements ModifierListener
	{
		public void onFinish()
		{
		}
	}

	private void prepareText()
	{
		int x;
		int y;

		// select randomly a text
		Random rand = new Random();
		// nextInt(length) yields 0 to 3, so any of the four ids can be chosen.
		String randText = Core.getString(mTextsIds[rand.nextInt(mTextsIds.length)]);

		// prepare text
		int size = mHelpTextSize + (int)(10.0f * Core.getScale());
		// mText1 asks for 10 scaled pixels more than the help size, e.g. 30 at scale 1;
		// initTextSize may change the size to fit the screen width, so it is read back afterwards.
		mText1 = new Text(randText, 0, 0, size, Color.WHITE);
		mText1.setTypeface(Typeface.DEFAULT_BOLD);
		// The stroke outline is enabled only when the screen is not small.
		mText1.setStrokeEnable(!GameConfig.getInstance().isScreenSmall());
		mText1.setStrokeWidth(1);
		mText1.setStrokeColor(Color.RED);

		GameConfig.getInstance().initTextSize(mText1, size, 
			Renderer.getWidth(),
			(int)(20.0f * Core.getBitmapScale()));

		size = mText1.getSize();
		// Starts at the top edge of the centered, offset menu and moves up by two text heights
		// plus gaps. For example, with height 800, menu 300, offset 25, size 30 and space 5: y =
		// 250 + 25 - 70 = 205.
		y = (Renderer.getHeight() - mMenu.getMenuHeight()) / 2 + (int)mMenu.getOffsetY();
		y -= (mHelpTextSpace + size) * 2;
		x = (Renderer.getWidth() - mText1.getWidth()) / 2;

		mText1.setCoordsXY(x, y);

		// prepare text
		y += mHelpTextSize;
		// mText2 first takes mText1's x and a provisional y (225 in the example); both are
		// recomputed once its own size is known.
		mText2 = new Text(Core.getString(R.string.IDS_LEVEL_FAILED), x, y,
			size, Color.WHITE);
		mText2.setTypeface(Typeface.DEFAULT_BOLD);
		mText2.setStrokeEnable(!GameConfig.getInstance().isScreenSmall());
		mText2.setStrokeWidth(1);
		mText2.setStrokeColor(Color.BLACK);

		// initialize text
		GameConfig.getInstance().initTextSize(mText2, mHelpTextSize, 
			Renderer.getWidth(),
			(int)(20.0f * Core.getBitmapScale()));

		// The size is read back after initTextSize; with a size of 20, the example's final y is
		// 225 + 5 + 20 = 250.
		size = mText2.getSize();
		x = (Renderer.getWidth() - mText2.getWidth()) / 2;
		y += mHelpTextSpace + size;
		mText2.setCoordsXY(x, y);
	}

	private void drawHelp()
	{
		// render texts
		mText1.render();
		mText2.render();
	}
}
