/*
 * Shows the level-completed screen: a randomly chosen congratulation line, a "level completed"
 * line, up to three hearts for the player's star count, and a three-button menu for next level,
 * try again and main menu. onInit builds the menu first, because the texts are placed from the
 * menu's height and offset and the hearts from the last menu item's position; then everything
 * slides and fades in. Each frame onUpdate advances the menu, texts and hearts, and onRender draws
 * heart backgrounds, hearts, texts and finally the menu. A button release, or releasing Back,
 * starts an out-animation whose final fade carries a listener that performs the chosen action. The
 * options menu stays disabled until onTerm.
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
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierListener;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector3d;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class StateNextLevel extends GameState {
	
	private static final String TAG = StateNextLevel.class.getSimpleName();
	
	/**
	 * Only selects which finish listener initMenuOutAnimation attaches to its last fade.
	 */
	private enum MenuAction {
		ACTION_NEXT_LEVEL,
		ACTION_TRY_AGAIN,
		ACTION_MAIN_MENU
	}

	/**
	 * Zero extra vertical gap between menu buttons, passed to setVerticalItemsOffset.
	 */
	private static final int MENU_BTN_SPACE = 0;
	
	private Menu mMenu;

	/**
	 * Base font size of 20 scaled by Core.getScale(); mText1 is drawn 10 scaled pixels larger.
	 */
	private int mHelpTextSize;
	private int mHelpTextSpace;
	private Text mText1;
	private Text mText2;
	/**
	 * prepareText picks one of these uniformly at random each time the screen opens; the index is
	 * bounded by the array length, so entries can be added or removed freely.
	 */
	private static int mTextsIds[] = {
		R.string.IDS_NEXT_LEVEL_1,
		R.string.IDS_NEXT_LEVEL_2,
		R.string.IDS_NEXT_LEVEL_3,
		R.string.IDS_NEXT_LEVEL_4,
		R.string.IDS_NEXT_LEVEL_5,
		R.string.IDS_NEXT_LEVEL_6,
		R.string.IDS_NEXT_LEVEL_7,
		R.string.IDS_NEXT_LEVEL_8,
		R.string.IDS_NEXT_LEVEL_9,
	};
	
	/**
	 * Top y of the heart row, set by prepareMenu from the last menu item, so prepareMenu must run
	 * before initHearts.
	 */
	private int mHeartsOffsetY;
	/**
	 * A heart stays null when the star count is below its position in the row; every use of these
	 * fields is null-checked.
	 */
	private Sprite mHeart1;
	private Sprite mHeart2;
	private Sprite mHeart3;
	/**
	 * Backgrounds drawn behind the hearts, each built with its own random speed from getSpeed.
	 */
	private SpriteRotated mHeartBkg1;
	private SpriteRotated mHeartBkg2;
	private SpriteRotated mHeartBkg3;

	@Override
	public int onInit() {
		super.onInit();
		
		// Computed before prepareMenu and prepareText, since prepareText reads both values.
		mHelpTextSize = (int) (20 * Core.getScale());
		mHelpTextSpace = (int) (5 * Core.getScale());
		
		// Show ad
		Core.showAd();
		
		// Prepare menu
		prepareMenu();
		
		// Prepare text
		prepareText();
		
		// Prepare hearts
		initHearts();
		
		// Hide options menu
		GameManager.getInstance().disableOptionsMenu();
		
		// Run menu initial animation
		initMenuInAnimation();
		
		return 0;
	}

	@Override
	public int onTerm() {
		super.onTerm();
		Debug.inf(getClass().getName(), "onTerm()");
		
		// Restore options menu
		GameManager.getInstance().enableOptionsMenu();
		
		return 0;
	}

	@Override
	public int onPause() {
		super.onPause();
		Debug.inf(getClass().getName(), "onPause()");
		
		return 0;
	}

	@Override
	public int onResume() {
		super.onResume();
		
		return 0;
	}

	@Override
	public int onUpdate() {
		// Hearts go through updateHearts because some of them may not exist.
		mMenu.update();
		mText1.update();
		mText2.update();
		updateHearts();
		
		return 0;
	}

	@Override
	public int onRender() {
		// Heart backgrounds go first so the hearts cover them, and the menu is drawn last so it
		// sits above the texts.
		renderHearts();
		drawText();
		mMenu.render();
		
		return 0;
	}

	@Override
	public boolean onTouchEvent(InputEvent event) {
		// While any menu modifier is active, touches are swallowed without reaching the menu, so a
		// button cannot be pressed while the buttons are sliding in or out, which also keeps a
		// second out-animation from starting.
		return mMenu.areModifiersActive() ? true : mMenu.onTouchEvent(event);
	}

	@Override
	public boolean onKeyEvent(InputEvent event) {
		// Only the key release acts; the press is just logged.
		if ((event.getAction() == InputEvent.ACTION_KEY_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Debug.inf(TAG, "--------- StateNextLevel.back DOWN!");
		} else if ((event.getAction() == InputEvent.ACTION_KEY_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Debug.inf(TAG, "--------- StateNextLevel.back UP!");
			// Back behaves like the Next Level button and, like touches, is ignored while menu
			// animations run.
			if (mMenu.areModifiersActive() == false)
				onMenuNextLevel();
		}

		// Catch all the events
		return true;
	}
	
	private void prepareMenu() {
		mMenu = new Menu();
		MenuHandler handler;
		
		// onDown and onMove are left empty so only the release triggers the action, after the base
		// class's onUp runs.
		handler = new MenuHandlerFx() {
			@Override
			public void onDown() {}
			
			@Override
			public void onMove() {}

			@Override
			public void onUp() {
				super.onUp();
				onMenuNextLevel();
			}
		};
		// Item order matters: the in-animation brings even-indexed items in from the left and
		// odd-indexed ones from the right.
		mMenu.addItem(GameConfig.getInstance().getMenuItem(
				R.drawable.menu_bkg,
				R.drawable.menu_bkg_hover,
				Core.getString(R.string.IDS_MENU_NEXT_LEVEL),
				handler));
		
		handler = new MenuHandlerFx() {
			@Override
			public void onDown() {}
			
			@Override
			public void onMove() {}

			@Override
			public void onUp() {
				super.onUp();
				onMenuTryAgain();
			}
		};
		mMenu.addItem(GameConfig.getInstance().getMenuItem(
				R.drawable.menu_bkg,
				R.drawable.menu_bkg_hover,
				Core.getString(R.string.IDS_MENU_TRY_AGAIN),
				handler));
		
		handler = new MenuHandlerFx() {
			@Override
			public void onDown() {}
			
			@Override
			public void onMove() {}

			@Override
			public void onUp() {
				super.onUp();
				onMenuMainMenu();
			}
		};
		// Kept in a local so its position and height can be used below to place the hearts.
		MenuItem item = GameConfig.getInstance().getMenuItem(
				R.drawable.menu_bkg,
				R.drawable.menu_bkg_hover,
				Core.getString(R.string.IDS_MENU_MAIN_MENU),
				handler);
		mMenu.addItem(item);
		
		mMenu.setPositionType(Menu.POSITION_CENTER);
		mMenu.setVerticalItemsOffset(MENU_BTN_SPACE);
		// Shifts the centered menu up by 10 scaled pixels.
		mMenu.setOffset(0f, -10 * Core.getScale());		
		
		// Puts the hearts 10 scaled pixels below the bottom of the last button; e.g. item y 400,
		// height 60, scale 1.5 gives 400 + 15 + 60 = 475.
		mHeartsOffsetY = (int) (item.getCoordsY() + 10 * Core.getScale()) + item.getHeight();
	}
	
	/**
	 * None of the three actions run directly; each starts the out-animation, and a listener on its
	 * last fade does the work.
	 */
	private void onMenuNextLevel() {
		initMenuOutAnimation(MenuAction.ACTION_NEXT_LEVEL);
	}
	
	private void onMenuTryAgain() {
		initMenuOutAnimation(MenuAction.ACTION_TRY_AGAIN);
	}
	
	private void onMenuMainMenu() {
		initMenuOutAnimation(MenuAction.ACTION_MAIN_MENU);
	}
	
	/**
	 * Staggers the buttons by DEF_ANIM_MENU_DELAY each, sliding even-indexed ones in from the left
	 * edge and odd ones from the right edge while fading them from 0 to 255, then fades in the
	 * texts and any hearts on a separate staggered timeline.
	 */
	private void initMenuInAnimation() {
		ModifierAlpha modAlpha = null;
		ModifierPosition modPos = null;
		ModifierInterpolator.AnimationType animationType = ModifierInterpolator.AnimationType.QUADRATICOUT;		
		long startTime = GameConfig.DEF_ANIM_START_OFFSET;
		long duration = GameConfig.DEF_ANIM_DURATION;
		Vector<SceneNode> nodes = mMenu.getNodes();
		
		int count = 0;
		// count and startTime advance even when a node is null and skipped, so a null slot still
		// takes a delay step and keeps the left/right alternation.
		for (Enumeration<SceneNode> e = nodes.elements(); e.hasMoreElements(); count++, startTime += GameConfig.DEF_ANIM_MENU_DELAY) {
			SceneNode node = e.nextElement();
			if (node == null)
				continue;
			
			Vector3d startVec = null;
			Vector3d endVec = null;

			if ((count % 2) == 0) {
				// The end vector captures the node's laid-out x before setCoordsX moves it off
				// screen, so these two lines must stay in this order.
				startVec = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
				endVec = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
				// Moving the node off screen now keeps it from showing at its final spot before
				// its delayed start time.
				node.setCoordsX(-node.getWidth());
			} else {
				startVec = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
				endVec = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
				node.setCoordsX(Renderer.getWidth());
			}
			modPos = new ModifierPosition(animationType, startVec, endVec, startTime, duration);
			node.addModifier(modPos);
			
			int startAlpha = 0;
			int endAlpha = 255;
			node.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			node.addModifier(modAlpha);
		}
		
		// Set listener
		modPos.addListener(new onMenuAnimationInListener());
		
		// Make the texts visible
		startTime = GameConfig.DEF_ANIM_START_OFFSET;
		// The texts restart at the start offset, so mText1 fades in together with the first button
		// and mText2 one delay later.
		int startAlpha = 0;
		int endAlpha = 255;
		mText1.setAlpha(startAlpha);			
		modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
		mText1.addModifier(modAlpha);
		startTime += GameConfig.DEF_ANIM_MENU_DELAY;
		startAlpha = 0;
		endAlpha = 255;
		mText2.setAlpha(startAlpha);			
		modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
		mText2.addModifier(modAlpha);
		
		// Make the hearts visible
		if (mHeart1 != null) {
			// Each present heart adds one delay step and its background shares that start time;
			// with three hearts and start S, delay D: mText1 S, mText2 S+D, hearts S+2D, S+3D,
			// S+4D.
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			startAlpha = 0;
			endAlpha = 255;
			mHeart1.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeart1.addModifier(modAlpha);
		}
		if (mHeartBkg1 != null) {
			startAlpha = 0;
			endAlpha = 255;
			mHeartBkg1.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeartBkg1.addModifier(modAlpha);
		}
		if (mHeart2 != null) {
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			startAlpha = 0;
			endAlpha = 255;
			mHeart2.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeart2.addModifier(modAlpha);
		}
		if (mHeartBkg2 != null) {
			startAlpha = 0;
			endAlpha = 255;
			mHeartBkg2.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeartBkg2.addModifier(modAlpha);
		}
		if (mHeart3 != null) {
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			startAlpha = 0;
			endAlpha = 255;
			mHeart3.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeart3.addModifier(modAlpha);
		}
		if (mHeartBkg3 != null) {
			startAlpha = 0;
			endAlpha = 255;
			mHeartBkg3.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeartBkg3.addModifier(modAlpha);
		}

	}
	
	/**
	 * Mirrors the in-animation: even-indexed buttons leave to the right edge and odd ones to the
	 * left, using QUADRATICIN for position and QUADRATICOUT for the fade from 255 to 0, with texts
	 * and hearts fading on the same staggered timeline as before.
	 */
	private void initMenuOutAnimation(MenuAction action) {
		ModifierAlpha modAlpha = null;
		ModifierPosition modPos = null;
		ModifierInterpolator.AnimationType animationType = ModifierInterpolator.AnimationType.QUADRATICOUT;		
		long startTime = GameConfig.DEF_ANIM_START_OFFSET;
		long duration = GameConfig.DEF_ANIM_DURATION;
		Vector<SceneNode> nodes = mMenu.getNodes();
		
		int count = 0;
		for (Enumeration<SceneNode> e = nodes.elements(); e.hasMoreElements(); count++, startTime += GameConfig.DEF_ANIM_MENU_DELAY) {
			SceneNode node = e.nextElement();
			if (node == null)
				continue;
			
			Vector3d startVec = null;
			Vector3d endVec = null;

			if ((count % 2) == 0) {
				startVec = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
				endVec = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
			} else {
				startVec = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
				endVec = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
			}
			modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICIN, startVec, endVec, startTime, duration);
			node.addModifier(modPos);
			
			int startAlpha = 255;
			int endAlpha = 0;
			node.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			node.addModifier(modAlpha);
		}
		
		// Make the texts invisible
		startTime = GameConfig.DEF_ANIM_START_OFFSET;
		int startAlpha = 255;
		int endAlpha = 0;
		mText1.setAlpha(startAlpha);			
		modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
		mText1.addModifier(modAlpha);
		startTime += GameConfig.DEF_ANIM_MENU_DELAY;
		startAlpha = 255;
		endAlpha = 0;
		mText2.setAlpha(startAlpha);			
		modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
		mText2.addModifier(modAlpha);
		
		// Make the hearts invisible
		if (mHeart1 != null) {
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			startAlpha = 255;
			endAlpha = 0;
			mHeart1.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeart1.addModifier(modAlpha);
		}
		if (mHeartBkg1 != null) {
			startAlpha = 255;
			endAlpha = 0;
			mHeartBkg1.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeartBkg1.addModifier(modAlpha);
		}
		if (mHeart2 != null) {
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			startAlpha = 255;
			endAlpha = 0;
			mHeart2.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeart2.addModifier(modAlpha);
		}
		if (mHeartBkg2 != null) {
			startAlpha = 255;
			endAlpha = 0;
			mHeartBkg2.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeartBkg2.addModifier(modAlpha);
		}
		if (mHeart3 != null) {
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			startAlpha = 255;
			endAlpha = 0;
			mHeart3.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeart3.addModifier(modAlpha);
		}
		if (mHeartBkg3 != null) {
			startAlpha = 255;
			endAlpha = 0;
			mHeartBkg3.setAlpha(startAlpha);			
			modAlpha = new ModifierAlpha(animationType, startAlpha, endAlpha, startTime, duration);
			mHeartBkg3.addModifier(modAlpha);
		}
		
		// Set listener
		switch (action) {
		case ACTION_NEXT_LEVEL:
			modAlpha.addListener(new onMenuNextLevelListener());
			break;
		case ACTION_TRY_AGAIN:
			modAlpha.addListener(new onMenuTryAgainListener());
			break;
		case ACTION_MAIN_MENU:
			modAlpha.addListener(new onMenuMainMenuListener());
			break;
		default:
			break;
		}
	}
	
	private void prepareText() {
		int x,y;

		Random r = new Random();
		// nextInt(length) yields an index from 0 to length - 1.
		String randomText = Core.getString(mTextsIds[r.nextInt(mTextsIds.length)]);
		// e.g. scale 1.5 gives 30 + 15 = 45.
		int size1 = (int) ((mHelpTextSize + 10 * Core.getScale()));
		mText1 = new Text(randomText, 0, 0, size1, Color.WHITE);
		mText1.setTypeface(Typeface.DEFAULT_BOLD);
		mText1.setStrokeEnable(GameConfig.getInstance().isScreenSmall() == false);
		mText1.setStrokeWidth(1);
		mText1.setStrokeColor(Color.RED);
		GameConfig.getInstance().initTextSize(mText1, size1, Renderer.getWidth(), (int) (20 * Core.getBitmapScale()));
		
		// Position text 1
		x = (Renderer.getWidth() - mText1.getWidth()) / 2;
		// Starts at the top of the vertically centered menu, (screen height - menu height) / 2
		// plus its offset, then moves up by two text lines; e.g. height 800, menu 300, offset -15,
		// space 7, size1 45 gives 250 - 15 - 104 = 131.
		y = (Renderer.getHeight() - mMenu.getMenuHeight()) / 2 + (int) mMenu.getOffsetY();
		y -= (mHelpTextSpace + size1) * 2;
		mText1.setCoordsXY(x, y);
		
		// Prepare text 2
		y += mHelpTextSize;
		// Created at mText1's x and a provisional y; both are recomputed below once its own width
		// and size are known.
		mText2 = new Text(Core.getString(R.string.IDS_LEVEL_COMPLETED), x, y, mHelpTextSize, Color.WHITE);
		mText2.setTypeface(Typeface.DEFAULT_BOLD);
		mText2.setStrokeEnable(GameConfig.getInstance().isScreenSmall() == false);
		mText2.setStrokeWidth(1);
		mText2.setStrokeColor(Color.BLACK);
		GameConfig.getInstance().initTextSize(mText2, mHelpTextSize, Renderer.getWidth(), (int) (20 * Core.getBitmapScale()));
		
		// Position text 2
		int textSize = mText2.getSize();
		x = (Renderer.getWidth() - mText2.getWidth()) / 2;
		// Continuing the example: 131 + 30 = 161, then with textSize 30 and space 7 the line lands
		// at 198.
		y += (mHelpTextSpace + textSize);
		mText2.setCoordsXY(x, y);
	}
	
	private void drawText() {
		mText1.render();
		mText2.render();
	}
	
	/**
	 * Builds one, two or three centered hearts from the player's star count; 0 or any other value
	 * leaves all hearts null. Each background is centered on its heart.
	 */
	private void initHearts() {
		int cnt, offset;

		mHeart3 = null;
		mHeart2 = null;
		mHeart1 = null;
		cnt = GameManager.getInstance().getPlayer().getStars();
		switch (cnt) {
		case 0:
			break;
		case 1:
			mHeart1 = new Sprite(0, 0);
			mHeart1.load(R.drawable.heart_big);
			mHeart1.setCoordsXY((Renderer.getWidth() - mHeart1.getWidth()) / 2, mHeartsOffsetY);
			
			mHeartBkg1 = new SpriteRotated(getSpeed());
			mHeartBkg1.load(R.drawable.heart_big_bkg);
			// Centers the background on the heart: heart x plus half the heart width minus half
			// the background width, and likewise vertically.
			mHeartBkg1.setCoordsXY(mHeart1.getCoordsX() + mHeart1.getWidth() / 2 - mHeartBkg1.getWidth() / 2,
					mHeart1.getCoordsY() + mHeart1.getHeight() / 2 - mHeartBkg1.getHeight() / 2);
			break;
		case 2:
			offset = (int) (10 * Core.getScale());
			
			mHeart1 = new Sprite(0, 0);
			mHeart1.load(R.drawable.heart_big);
			// cnt is reused as the running x; e.g. width 480, heart 100, gap 10 gives (480 - 200 -
			// 10) / 2 = 135, and the second heart goes at 135 + 110 = 245.
			cnt = (Renderer.getWidth() - mHeart1.getWidth() * 2 - offset) / 2;
			mHeart1.setCoordsXY(cnt, mHeartsOffsetY);
			
			mHeartBkg1 = new SpriteRotated(getSpeed());
			mHeartBkg1.load(R.drawable.heart_big_bkg);
			mHeartBkg1.setCoordsXY(mHeart1.getCoordsX() + mHeart1.getWidth() / 2 - mHeartBkg1.getWidth() / 2,
					mHeart1.getCoordsY() + mHeart1.getHeight() / 2 - mHeartBkg1.getHeight() / 2);

			mHeart2 = new Sprite(0, 0);
			mHeart2.load(R.drawable.heart_big);
			cnt += mHeart2.getWidth() + offset;
			mHeart2.setCoordsXY(cnt, mHeartsOffsetY);
			
			mHeartBkg2 = new SpriteRotated(getSpeed());
			mHeartBkg2.load(R.drawable.heart_big_bkg);
			mHeartBkg2.setCoordsXY(mHeart2.getCoordsX() + mHeart2.getWidth() / 2 - mHeartBkg2.getWidth() / 2,
					mHeart2.getCoordsY() + mHeart2.getHeight() / 2 - mHeartBkg2.getHeight() / 2);
			break;
		case 3:
			offset = (int) (8 * Core.getScale());
			
			mHeart1 = new Sprite(0, 0);
			mHeart1.load(R.drawable.heart_big);
			// e.g. width 480, heart 100, gap 8 gives (480 - 300 - 16) / 2 = 82, then 190 and 298.
			cnt = (Renderer.getWidth() - mHeart1.getWidth() * 3 - offset * 2) / 2;
			mHeart1.setCoordsXY(cnt, mHeartsOffsetY);
			
			mHeartBkg1 = new SpriteRotated(getSpeed());
			mHeartBkg1.load(R.drawable.heart_big_bkg);
			mHeartBkg1.setCoordsXY(mHeart1.getCoordsX() + mHeart1.getWidth() / 2 - mHeartBkg1.getWidth() / 2,
					mHeart1.getCoordsY() + mHeart1.getHeight() / 2 - mHeartBkg1.getHeight() / 2);

			mHeart2 = new Sprite(0, 0);
			mHeart2.load(R.drawable.heart_big);
			cnt += mHeart2.getWidth() + offset;
			mHeart2.setCoordsXY(cnt, mHeartsOffsetY);
			
			mHeartBkg2 = new SpriteRotated(getSpeed());
			mHeartBkg2.load(R.drawable.heart_big_bkg);
			mHeartBkg2.setCoordsXY(mHeart2.getCoordsX() + mHeart2.getWidth() / 2 - mHeartBkg2.getWidth() / 2,
					mHeart2.getCoordsY() + mHeart2.getHeight() / 2 - mHeartBkg2.getHeight() / 2);

			mHeart3 = new Sprite(0, 0);
			mHeart3.load(R.drawable.heart_big);
			cnt += mHeart3.getWidth() + offset;
			mHeart3.setCoordsXY(cnt, mHeartsOffsetY);
			
			mHeartBkg3 = new SpriteRotated(getSpeed());
			mHeartBkg3.load(R.drawable.heart_big_bkg);
			mHeartBkg3.setCoordsXY(mHeart3.getCoordsX() + mHeart3.getWidth() / 2 - mHeartBkg3.getWidth() / 2,
					mHeart3.getCoordsY() + mHeart3.getHeight() / 2 - mHeartBkg3.getHeight() / 2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * nextFloat is in [0, 1), so the result lies in [0.2, 0.7); each call gives a background its
	 * own speed.
	 */
	private float getSpeed() {
		Random r = Core.getRandom();
		return 0.5f * r.nextFloat() + 0.2f;
	}
	
	private void updateHearts() {		
		if (mHeart1 != null)
			mHeart1.update();
		if (mHeart2 != null)
			mHeart2.update();
		if (mHeart3 != null)
			mHeart3.update();
		if (mHeartBkg1 != null)
			mHeartBkg1.update();
		if (mHeartBkg2 != null)
			mHeartBkg2.update();
		if (mHeartBkg3 != null)
			mHeartBkg3.update();
	}
	
	private void renderHearts() {		
		if (mHeartBkg1 != null)
			mHeartBkg1.render();
		if (mHeartBkg2 != null)
			mHeartBkg2.render();
		if (mHeartBkg3 != null)
			mHeartBkg3.render();

		if (mHeart1 != null)
			mHeart1.render();
		if (mHeart2 != null)
			mHeart2.render();
		if (mHeart3 != null)
			mHeart3.render();
	}	
	
	/**
	 * Attached to the last button's slide-in; it takes no action.
	 */
	private class onMenuAnimationInListener implements ModifierListener {

		@Override
		public void onFinish() {
		}
		
	}
	
	/**
	 * Advances the level before popping this state back to the game, then sends
	 * DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED; a failed pop is only logged and the message is still
	 * sent.
	 */
	private class onMenuNextLevelListener implements ModifierListener {

		@Override
		public void onFinish() {
			Debug.inf(TAG, "Going to next level");
			
			GameManager.getInstance().nextLevel();
			
			// Back to the game
			int ret = Core.popState();
			if (ret != 0)
				Debug.err(getClass().getName(), "Problem with poping the state!");			
			
			// Send message with request to replay the new level or start a new one
			Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED, null);
		}
		
	}
	
	/**
	 * Same sequence as the next-level listener, except the board is reset instead of advancing the
	 * level.
	 */
	private class onMenuTryAgainListener implements ModifierListener {

		@Override
		public void onFinish() {
			Debug.inf(TAG, "Going to play again");
			
			GameManager.getInstance().resetBoard();
			
			// Back to the game
			int ret = Core.popState();
			if (ret != 0)
				Debug.err(getClass().getName(), "Problem with poping the state!");
			
			// Send message with request to replay the new level or start a new one
			Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED, null);
		}
		
	}
	
	/**
	 * Replaces this state with the main menu through changeState instead of popping back to the
	 * game, and sends no message.
	 */
	private class onMenuMainMenuListener implements ModifierListener {

		@Override
		public void onFinish() {
			int ret = Core.changeState(new StateMainMenu(true));
			if (ret != 0)
				Debug.err(getClass().getName(), "Problem with changing the state!");
		}
		
	}

}
