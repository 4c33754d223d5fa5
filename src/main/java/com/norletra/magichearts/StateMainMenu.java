/*
 * Runs the main menu screen: onInit loads the stored config, applies its music and sound flags,
 * builds a centred four-button menu plus a two-icon music/sound toggle menu, and queues
 * slide-and-fade entrance modifiers. Each frame, onUpdate and onRender drive the background, the
 * background animation, the title and both menus. Button releases reach private action methods,
 * which change state, open a dialog or the homepage, quit, or flip a toggle. The toggles keep
 * GameConfig, SoundManager and the shown icon in step. initMenuOutAnimation plays the reverse
 * motion and ends by starting play or quitting, depending on its MenuAction.
 */
package com.norletra.magichearts;

import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuHandler;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.SoundManager;
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierListener;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

import java.util.Enumeration;
import java.util.Vector;

public class StateMainMenu extends GameState
{
	/**
	 * Selects which listener initMenuOutAnimation attaches to the last main-menu slide-out:
	 * starting play or quitting.
	 */
	private enum MenuAction {
		ACTION_NEW_GAME,
		ACTION_EXIT,
	}
	
	private static final String TAG = StateMainMenu.class.getSimpleName();
	
	private BackgroundAnimation mBackgroundAnimation = null;
	private Menu mMenu = null;
	/**
	 * Free-positioned second menu with two slots: the music toggle at index 0 and the sound toggle
	 * at index 1, which matches the order of the addItem calls in prepareMenu. The four MenuItem
	 * fields below are the on and off variants that get swapped into those slots.
	 */
	private Menu mMenuMusicSound = null;
	private MenuItem mMenuMusicOn = null;
	private MenuItem mMenuMusicOff = null;
	private MenuItem mMenuSoundOn = null;
	private MenuItem mMenuSoundOff = null;
	private AnimatedTitle mTitle = null;
	
	private boolean mPlayMusicOnInit = false;
	
	//Vertical spacing between the menu buttons
	private static final int MENU_BTN_SPACE = 0;

	/**
	 * When playMusicOnInit is false, onInit starts no music of its own.
	 */
	public StateMainMenu(boolean playMusicOnInit) {
		mPlayMusicOnInit = playMusicOnInit;
	}
	
	public int onInit()
	{
		super.onInit();
		
		GameManager.getInstance();
		// The config must be loaded before the SoundManager flags are set and before prepareMenu
		// runs, because prepareMenu picks the on or off icons from the same stored flags.
		GameConfig.getInstance().load();
		SoundManager.setEnabledSound(GameConfig.getInstance().isSoundEnabled());
		SoundManager.setEnabledMusic(GameConfig.getInstance().isMusicEnabled());
		
		// The title must exist before prepareMenu, which passes mTitle.getTitle() to the menu and
		// calls mTitle.recalculate().
		mTitle = new AnimatedTitle();		
		
		prepareMenu();
		
		// Initialize skin
		BoardSkin.getInstance().restore();
		BoardSkin.getInstance().scale(40, 40);
		
		// Prepare background animation
		mBackgroundAnimation = new BackgroundAnimation((int)(10.0f * Core.getScale()), Renderer.getWidth(), Renderer.getHeight(), 200, 0);
		mBackgroundAnimation.generate();
		mBackgroundAnimation.update();
		
		if (mPlayMusicOnInit) {
			Resources.playMusic(1, true);
		}
		
		GameManager.getInstance().disableOptionsMenu();
		
		Core.showAd();
		
		//  Since we pass the background from loading screen, we just set
		// the delay for next transformation and restart it
		Background.setDelay(GameConfig.DEF_BKG_DELAY_MENU);
		Background.stop();
		Background.start();
		
		// The timer is restarted just before initMenuInAnimation creates modifiers whose start
		// times count from DEF_ANIM_START_OFFSET.
		Core.getTimer().restart();
		
		initMenuInAnimation();
		
		return( 0 );
	}

	public int onTerm()
	{
		super.onTerm();
		Debug.inf(TAG, "onTerm()");
		return 0;
	}

	public int onPause()
	{
		super.onPause();
		Debug.inf(TAG, "onPause()");
		return 0;
	}

	public int onResume()
	{
		super.onResume();
		Debug.inf(TAG, "onResume()");
		Core.showAd();
		// The main menu is shown again whenever this state resumes.
		mMenu.show();
		return 0;
	}

	public int onUpdate()
	{		
		Background.update();
		mBackgroundAnimation.update();
		mMenu.update();
		mMenuMusicSound.update();
		mTitle.update();
		
		return 0;
	}

	public int onRender()
	{
		Background.render();
		mBackgroundAnimation.render();
		mTitle.render();
		mMenu.render();
		mMenuMusicSound.render();
		
		return 0;
	}

	public boolean onTouchEvent(InputEvent ev)
	{
		// While any main-menu modifier is still active, such as during the entrance slide, every
		// touch is consumed and no buttons react. Otherwise the toggle menu gets the event first,
		// and the main menu only sees touches the toggles did not handle.
		return (mMenu.areModifiersActive() || mMenuMusicSound.onTouchEvent(ev) )? true : mMenu.onTouchEvent(ev);
	}
	
	public boolean onKeyEvent(InputEvent ev)
	{
		// Back key pressed
		if (ev.getAction() == InputEvent.ACTION_KEY_DOWN && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Core.sendMessage(GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_APP, null);
		}else if (ev.getAction() == InputEvent.ACTION_KEY_UP && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		}
		return true;
	}

	
	private void prepareMenu() {
		mMenu = new Menu();
		
		// Each button acts only on release: onUp runs the MenuHandlerFx behaviour first and then
		// the action, while move and down do nothing.
		MenuHandler btnHandlerNewGame = new MenuHandlerFx() {
			@Override public void onMove() { }
			@Override public void onUp() {	super.onUp(); onMenuNewGame(); }
			@Override public void onDown() { }
		};
		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg, R.drawable.menu_bkg_hover, 
		Core.getString(R.string.IDS_MENU_PLAY), btnHandlerNewGame));

		MenuHandler btnHandlerHomepage = new MenuHandlerFx() {
			@Override public void onMove() { }
			@Override public void onUp() { super.onUp(); onMenuHomepage(); }
			@Override public void onDown() { }
		};	
		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg, R.drawable.menu_bkg_hover,
		Core.getString(R.string.IDS_MENU_HOMEPAGE), btnHandlerHomepage));
		
		MenuHandler btnHandlerHelp = new MenuHandlerFx() {
			@Override public void onMove() { }
			@Override public void onUp() {	super.onUp(); onMenuHelp();	}
			@Override public void onDown() { }
		};
		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg, R.drawable.menu_bkg_hover, 
		Core.getString(R.string.IDS_MENU_HELP), btnHandlerHelp));
		
		MenuHandler btnHandlerExit = new MenuHandlerFx() {
			@Override public void onMove() { }
			@Override public void onUp() { super.onUp(); onMenuExit(); }
			@Override public void onDown() { }
		};
		mMenu.addItem(GameConfig.getInstance().getMenuItem(R.drawable.menu_bkg, R.drawable.menu_bkg_hover, 
		Core.getString(R.string.IDS_MENU_EXIT), btnHandlerExit));
		
		mMenu.setPositionType(Menu.POSITION_CENTER);
		// MENU_BTN_SPACE is 0, so the scaled gap is 0 and the buttons sit directly on top of each
		// other.
		mMenu.setVerticalItemsOffset((int)(MENU_BTN_SPACE * Core.getScale()));
		// Moves the centred menu up by 20 units scaled by Core.getScale(), for example 40 pixels
		// at scale 2.
		mMenu.setOffset(0, -20 * Core.getScale());
		mMenu.setTitle(mTitle.getTitle());
		mMenu.setTitleOffset(0, 10 * Core.getScale());
		// The menu holds the title for layout, but does not draw it, because mTitle is rendered
		// separately in onRender.
		mMenu.setRenderTitle(false);
		
		mTitle.recalculate();
		
		mMenuMusicSound = new Menu();
		mMenuMusicSound.setPositionType(Menu.POSITION_FREE);
		
		MenuHandler btnHandlerMusic = new MenuHandlerFx() {
			@Override public void onMove() { }
			@Override public void onUp() { super.onUp(); onMenuMusic(); }
			@Override public void onDown() { }
		};
		
		// The left margin uses the bitmap scale: with getBitmapScale() at 1.5, offsetX is 15 and
		// the icons start 15 pixels from the left edge.
		float offsetX = getScaled(10);
		float offsetY = 0;
		
		// Sprite for music on
		Sprite sprMusicOn = new Sprite(R.drawable.menu_music_on, 0, 0);
		Sprite sprMusicOnHover  = new Sprite(R.drawable.menu_music_on_hover, 0, 0);
		
		sprMusicOn.setCoordsXY(offsetX, offsetY);
		sprMusicOnHover.setCoordsXY(offsetX, offsetY);
		
		mMenuMusicOn = new MenuItem(sprMusicOn, sprMusicOnHover, sprMusicOnHover, btnHandlerMusic);
		
		// Sprite for music off
		Sprite sprMusicOff = new Sprite(R.drawable.menu_music_off, 0, 0);
		Sprite sprMusicOffHover  = new Sprite(R.drawable.menu_music_off_hover, 0, 0);
		
		sprMusicOff.setCoordsXY(offsetX, offsetY);
		sprMusicOffHover.setCoordsXY(offsetX, offsetY);
		
		// Shares btnHandlerMusic with the on item, so whichever variant is showing, a tap goes to
		// onMenuMusic.
		mMenuMusicOff = new MenuItem(sprMusicOff, sprMusicOffHover, sprMusicOffHover, btnHandlerMusic);
		
		MenuHandler btnHandlerSound = new MenuHandlerFx() {
			@Override public void onMove() { }
			@Override public void onUp() { super.onUp(); onMenuSound(); }
			@Override public void onDown() { }
		};
		
		// The sound icons go below the music icon, with a gap equal to the left margin: with
		// offsetX 15 and an icon height of 64, offsetY is 0 + 64 + 15 = 79.
		offsetY = sprMusicOff.getCoordsY()+sprMusicOff.getHeight()+offsetX;
		
		// Sprite for sound on
		Sprite sprSoundOn = new Sprite(R.drawable.menu_sound_on, 0, 0);
		Sprite sprSoundOnHover  = new Sprite(R.drawable.menu_sound_on_hover, 0, 0);
		
		sprSoundOn.setCoordsXY(offsetX, offsetY);
		sprSoundOnHover.setCoordsXY(offsetX, offsetY);
		
		mMenuSoundOn = new MenuItem(sprSoundOn, sprSoundOnHover, sprSoundOnHover, btnHandlerSound);
		
		// Sprite for sound off
		Sprite sprSoundOff = new Sprite(R.drawable.menu_sound_off, 0, 0);
		Sprite sprSoundOffHover  = new Sprite(R.drawable.menu_sound_off_hover, 0, 0);
		
		sprSoundOff.setCoordsXY(offsetX, offsetY);
		sprSoundOffHover.setCoordsXY(offsetX, offsetY);
		
		mMenuSoundOff   = new MenuItem(sprSoundOff, sprSoundOffHover, sprSoundOffHover, btnHandlerSound);
		
		mMenuMusicSound.addItem(GameConfig.getInstance().isMusicEnabled() ? mMenuMusicOn : mMenuMusicOff);
		mMenuMusicSound.addItem(GameConfig.getInstance().isSoundEnabled() ? mMenuSoundOn : mMenuSoundOff);
	}
	
	private void onMenuNewGame() {
		Debug.inf(TAG, "Going to play!");
		// Play leads to level selection through changeState. A non-zero result is only logged, and
		// this screen stays active.
		int res = changeState(new StateChooseLevel());
		if(res	!= 0){
			Debug.err(TAG, "Problem with changing the state!");	
		}
	}

	private void onMenuHelp() {
		Core.showDlg(GameConfig.DEF_MSG_DLG_HELP, null);
	}
	
	private void onMenuExit() {
		Debug.inf(TAG, "Exiting!");
		Core.quit();
	}
	
	private void onMenuHomepage() {
		
		Debug.inf(TAG, "Going to view the homepage.");
		Core.openHomepage();
	}
	
	/**
	 * Flips the stored music flag and swaps the icon in slot 0. When switching off, playback stops
	 * while music is still enabled. When switching on, music is enabled before track 1 starts. The
	 * config is written last with the new value.
	 */
	private void onMenuMusic() {
		boolean isOn = GameConfig.getInstance().isMusicEnabled();
		if(isOn) {
			mMenuMusicSound.replaceItem(0, mMenuMusicOff);
			Resources.stopMusic();
			SoundManager.setEnabledMusic(!isOn);
		} else {
			mMenuMusicSound.replaceItem(0, mMenuMusicOn);				
			SoundManager.setEnabledMusic(!isOn);
			Resources.playMusic(1, true);
		}
		GameConfig.getInstance().setMusicEnabled(!isOn);
	}
	
	private void onMenuSound() {
		// Like onMenuMusic, but for slot 1. No playback starts or stops; only the SoundManager and
		// config flags change.
		boolean isOn = GameConfig.getInstance().isSoundEnabled();
		if(isOn)
			mMenuMusicSound.replaceItem(1, mMenuSoundOff);
		else
			mMenuMusicSound.replaceItem(1, mMenuSoundOn);
		
		SoundManager.setEnabledSound(!isOn);
		GameConfig.getInstance().setSoundEnabled(!isOn);
	}
	
	/**
	 * Scales by Core.getBitmapScale(), unlike the layout offsets above, which use Core.getScale().
	 */
	private float getScaled(int value) {
		return value*Core.getBitmapScale();
	}
	
	private void initMenuInAnimation() {
		long startTime = GameConfig.DEF_ANIM_START_OFFSET;
		long animLen = GameConfig.DEF_ANIM_DURATION;
		
		ModifierPosition modPos = null;
				
		int i = 0;
		SceneNode n;
		Vector3d startVec;
		Vector3d endVec;
		Vector<SceneNode> nodes = mMenu.getNodes();
		Enumeration<SceneNode> e = nodes.elements();
		while (e.hasMoreElements()) {
			n = e.nextElement();
			
			if(n!=null) {	
				// Items alternate sides: even indices slide in from just off the left edge (x =
				// -width), odd ones from the right edge (x = screen width). Each item is placed at
				// its start position before its modifier is added.
				if (0 == (i % 2)) {
					startVec = new Vector3d(-n.getWidth(), n.getCoordsY(), 0);
					endVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
					n.setCoordsX(-n.getWidth());
				}
				else {
					startVec = new Vector3d(Renderer.getWidth(), n.getCoordsY(), 0);
					endVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
					n.setCoordsX(Renderer.getWidth());
				}	
				
				modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, startVec, endVec, startTime, animLen);
				n.addModifier(modPos);
				
				int from = 0;
				int to = 255;
				// Alpha is set to 0 at once, so an item is invisible until its fade-in modifier
				// begins.
				n.setAlpha(from);
				ModifierAlpha a = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT, from, to, startTime, animLen); 
				n.addModifier(a);
				
			}
			
			// Staggers the items: item i starts at DEF_ANIM_START_OFFSET + i ×
			// DEF_ANIM_MENU_DELAY, so with four buttons the last starts three delays after the
			// first. The delay is added even when a node is null.
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			i++;
		}
		
		// The loaded message is tied to the last main-menu item's position modifier, the latest of
		// the staggered button slides.
		modPos.addListener(new onMenuAnimationInListener());
		
		startTime += GameConfig.DEF_ANIM_MENU_DELAY;
		// Only the toggle icon currently in the menu is animated; the off-screen variant is left
		// as it is.
		if(GameConfig.getInstance().isMusicEnabled())
			n = mMenuMusicOn;
		else
			n = mMenuMusicOff;
		
		// The music icon drops in from just above the top edge to its laid-out position.
		startVec = new Vector3d(n.getCoordsX(), -n.getHeight(), 0);
		endVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
		n.setCoordsY(-n.getHeight());
		modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, startVec, endVec, startTime, animLen);		
		n.addModifier(modPos);
		
		startTime += GameConfig.DEF_ANIM_MENU_DELAY;
		if(GameConfig.getInstance().isSoundEnabled())
			n = mMenuSoundOn;
		else
			n = mMenuSoundOff;
		
		startVec = new Vector3d(-n.getWidth(), n.getCoordsY(), 0);
		endVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
		n.setCoordsY(-n.getHeight());
		modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, startVec, endVec, startTime, animLen);		
		n.addModifier(modPos);
		
		// The same loaded-message listener is also tied to the sound icon's modifier, which starts
		// one delay after the music icon.
		modPos.addListener(new onMenuAnimationInListener());
		
		//
		//	Title animation
		//
		
		mTitle.initAnimationIn();
	}
	
	private void initMenuOutAnimation(MenuAction action) {
		long startTime = GameConfig.DEF_ANIM_START_OFFSET;
		long animLen = GameConfig.DEF_ANIM_DURATION;
		
		ModifierPosition modPos = null;
		
		int i = 0;
		SceneNode n;
		Vector3d startVec;
		Vector3d endVec;
		Vector<SceneNode> nodes = mMenu.getNodes();
		Enumeration<SceneNode> e = nodes.elements();
		while (e.hasMoreElements()) {
			n = e.nextElement();
			
			if(n!=null) {	
				// The exit mirrors the entrance: even items leave to the right, odd ones to the
				// left, with QUADRATICIN motion and a fade from 255 to 0.
				if (0 == (i % 2)) {
					startVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
					endVec = new Vector3d(Renderer.getWidth(), n.getCoordsY(), 0);
				}
				else {
					startVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
					endVec = new Vector3d(-n.getWidth(), n.getCoordsY(), 0);
				}	
				
				modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICIN, startVec, endVec, startTime, animLen);
				n.addModifier(modPos);
				
				int from = 255;
				int to = 0;
				n.setAlpha(from);
				ModifierAlpha a = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT, from, to, startTime, animLen); 
				n.addModifier(a);
				
			}
			
			startTime += GameConfig.DEF_ANIM_MENU_DELAY;
			i++;
		}
		
		// Whichever listener is chosen goes on the last main-menu item's slide-out, so the state
		// change or quit waits for the final button to leave.
		switch(action) {
		case ACTION_NEW_GAME:
			modPos.addListener(new onMenuStartListener());
			break;
		case ACTION_EXIT:
			modPos.addListener(new onMenuExitListener());
			break;
		}
		
		// The toggle icons restart the stagger from the start offset, so they move off together
		// with the first buttons.
		startTime = GameConfig.DEF_ANIM_START_OFFSET;
		if(GameConfig.getInstance().isMusicEnabled())
			n = mMenuMusicOn;
		else
			n = mMenuMusicOff;
		
		startVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
		endVec = new Vector3d(n.getCoordsX(), -n.getHeight(), 0);
		modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, startVec, endVec, startTime, animLen);		
		n.addModifier(modPos);
		
		startTime += GameConfig.DEF_ANIM_MENU_DELAY;
		if(GameConfig.getInstance().isSoundEnabled())
			n = mMenuSoundOn;
		else
			n = mMenuSoundOff;
		
		startVec = new Vector3d(n.getCoordsX(), n.getCoordsY(), 0);
		endVec = new Vector3d(-n.getWidth(), n.getCoordsY(), 0);
		modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, startVec, endVec, startTime, animLen);		
		n.addModifier(modPos);
		
		
		//
		//	Title animation
		//
		
		mTitle.initAnimationOut();
	}
	
	/**
	 * Reports that the main menu has finished appearing, once per modifier it is attached to.
	 */
	private class onMenuAnimationInListener implements ModifierListener {
		public void onFinish() {
			Core.sendMessage(GameConfig.DEF_MSG_MAIN_MENU_LOADED, null);
		}
	}
	
	private class onMenuStartListener implements ModifierListener {
		public void onFinish() {
			Debug.inf(TAG, "Going to play!");
			// Starts play at getLastLevel() - 1: with a stored last level of 3, StatePlay receives
			// 2, passes it to restartGame and then calls nextLevel.
			int res = changeState(new StatePlay(GameConfig.getInstance().getLastLevel()-1));
			if(res	!= 0){
				Debug.err(TAG, "Problem with changing the state!");	
			}
		}
	}
	
	private class onMenuExitListener implements ModifierListener {
		public void onFinish() {
			Debug.inf(TAG, "Exiting!");
			Core.quit();
		}
	}
	
}
