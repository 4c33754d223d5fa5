/*
 * Holds game-wide constants (menu colours, animation timings, background brightness, star ranks,
 * message codes) and a lazily created singleton that stores player progress and settings in one
 * private SharedPreferences file. Each getter and setter opens that file through the context from
 * Core, cast to MainActivity. Per-level values use keys built from the level number, such as
 * "moves_<level>". Every write is committed at once. The class also builds two-state menu items
 * and shrinks text to fit a width, and it drops text stroke on small screens.
 */
package com.norletra.magichearts;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.MenuHandler;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.TextButton;
import com.norletra.core.scene.Vector2d;

public class GameConfig
{
	private static final String TAG = GameConfig.class.getSimpleName();
	
	public final static String APPID="4@>]<2DFC@:5]>28:4962CED";
	
	public final static int MENU_FONT_SIZE = 30;
	public final static int MENU_COLOR = Color.argb(255, 0, 0, 0);
	public final static int MENU_COLOR_HOVER = Color.argb(255, 233, 192, 3);
	public final static int MENU_BORDER_COLOR = Color.argb(255, 255, 255, 255);
	
	/**
	 * Animation and delay values are in the units the caller passes them to, here plain integers.
	 */
	public static final int DEF_ANIM_DURATION = 550;
	public static final int DEF_ANIM_MENU_DELAY = 100;
	public static final int DEF_ANIM_START_OFFSET = 100;
	public static final int DEF_MENU_ALPHA = 150;
	
	public static final int DEF_BKG_BRIGHT_MIN = 0;
	public static final int DEF_BKG_BRIGHT_MAX = 100;
	public static final int DEF_BKG_BRIGHT_CHANGE = 5;
	public static final int DEF_BKG_DELAY = 90000;
	public static final int DEF_BKG_DELAY_MENU = 45000;
	/**
	 * Derived from the menu delay: 45000 + 75000 = 120000.
	 */
	public static final int DEF_BKG_DELAY_GAME = DEF_BKG_DELAY_MENU+75000;
	public static final int DEF_PARTICLE_ALPHA_LENGTH = 190;
	
	public static final int DEF_STAR_1=1;
	public static final int DEF_STAR_2=2;
	public static final int DEF_STAR_3=3;
	
	public static final int DEF_STAR_NONE=0;
	public static final int DEF_STAR_BRONZE=1;
	public static final int DEF_STAR_SILVER=2;
	public static final int DEF_STAR_GOLD=3;
	
	/**
	 * Message codes are grouped by hundreds: 1xx for dialogs and menus, 2xx for game-level events.
	 */
	public static final int DEF_MSG_DLG_HELP = 104;
	public static final int DEF_MSG_DLG_SETTINGS = 105;
	public static final int DEF_MSG_DLG_MENU_CONTEXT = 106;
	public static final int DEF_MSG_MAIN_MENU_LOADED = 107;
	public static final int DEF_MSG_DLG_CONFIRMATION_EXIT_APP = 108;
	public static final int DEF_MSG_DLG_CONFIRMATION_EXIT_GAME = 109;
	public static final int DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_APP = 110;
	public static final int DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_GAME = 111;
	
	public static final int DEF_MSG_GAME_LEVEL_FINISHED = 203;
	public static final int DEF_MSG_GAME_LEVEL_FAILED = 204;
	public static final int DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED = 205;
	
	/**
	 * One file name shared by every accessor below, so all keys live in the same preferences
	 * store.
	 */
	private final static String PREFS_NAME = "MAGICHEARTS_PREFS";
	
	private static GameConfig mInstance = null;
	
	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static GameConfig getInstance()
	{
		if (mInstance == null) {
			mInstance = new GameConfig();
		}
		return mInstance;
	}
	
	private GameConfig(){}
	
	public void load(){
	}
	
	public void write(){
	}
	
	/**
	 * Builds one label and sprite pair per state, both with the same bold white text and red
	 * stroke. The normal label is offset by -4 and the hover label by +4, each times the bitmap
	 * scale factor, so the text shifts between states. The hover button is passed to MenuItem in
	 * two argument positions.
	 */
	public MenuItem getMenuItem(int bkgNormal, int bkgHover, String label, MenuHandler handler) {
		Sprite sprNormal = new Sprite(bkgNormal, 0, 0);
		Sprite sprHover = new Sprite(bkgHover, 0, 0);
		TextButton normalButton = new TextButton();
		com.norletra.core.scene.Text normalText = new com.norletra.core.scene.Text(label);
		normalText.setSize(GameConfig.MENU_FONT_SIZE);
		normalText.setTypeface(Typeface.DEFAULT_BOLD);
		normalText.setColor(Color.WHITE);
		normalText.setStrokeWidth(1);
		normalText.setStrokeColor(Color.RED);
		// Stroke is drawn only when the screen is not small, as judged by isScreenSmall.
		normalText.setStrokeEnable(!isScreenSmall());
		normalButton.init(normalText, sprNormal, new Vector2d(0,-4*Renderer.getBitmapScaleFactor()));
		TextButton hoverButton = new TextButton();
		com.norletra.core.scene.Text hoverText = new com.norletra.core.scene.Text(label);
		hoverText.setSize(GameConfig.MENU_FONT_SIZE);
		hoverText.setTypeface(Typeface.DEFAULT_BOLD);
		hoverText.setColor(Color.WHITE);
		hoverText.setStrokeWidth(1);
		hoverText.setStrokeColor(Color.RED);
		hoverText.setStrokeEnable(!isScreenSmall());
		hoverButton.init(hoverText, sprHover, new Vector2d(0,4*Renderer.getBitmapScaleFactor()));
		return new MenuItem(normalButton, hoverButton, hoverButton, handler);
	}
	
	/**
	 * Returns -1 when no record has been stored for the level, so callers can tell "no record"
	 * from a real move count.
	 */
	public int getMovesRecord(int level){
		// Mode 0 is Context.MODE_PRIVATE. The cast requires the core context to be a MainActivity.
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		int moves = settings.getInt("moves_"+Integer.toString(level), -1);
		return moves;
	}
	
	public void setMovesRecord(int level, int moves){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt("moves_"+Integer.toString(level), moves);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	public void setLastLevel(int level){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastLevel", level);
		editor.commit();
	}
	
	public int getLastLevel(){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		// Defaults to level 1 when nothing has been saved yet.
		int level = settings.getInt("lastLevel", 1);
		return level;
	}
	
	public void setMaxLevel(int level){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		Debug.inf(TAG, "maxLevel: "+level);
        editor.putInt("maxLevel", level);
		editor.commit();
	}
	
	public int getMaxLevel(){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		// Defaults to 0 when no level has been recorded.
		int level = settings.getInt("maxLevel", 0);
		return level;
	}
	
	/**
	 * Only "maxLevel" is set back to 0; moves, stars, the last level and the sound and music flags
	 * stay stored.
	 */
	public void reset(){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("maxLevel", 0);
		editor.commit();
	}

	public boolean isSoundEnabled() {
		// Sound is on by default until setSoundEnabled stores false.
		return ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0).getBoolean("soundEnabled", true);
	}

	public void setSoundEnabled(boolean enable) {
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("soundEnabled", enable);
		editor.commit();
	}
	
	public boolean isMusicEnabled() {
		// Music is on by default until setMusicEnabled stores false.
		return ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0).getBoolean("musicEnabled", true);
	}

	public void setMusicEnabled(boolean enable) {
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("musicEnabled", enable);
		editor.commit();
	}
	
	public void setStarsCount(int level, int count){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("starsCount_"+Integer.toString(level), count);
		editor.commit();
	}
	
	public int getStarsCount(int level){
		SharedPreferences settings = ((MainActivity)Core.getContext()).getSharedPreferences(PREFS_NAME, 0);
		// Levels with no saved count report DEF_STAR_NONE (0).
		return settings.getInt("starsCount_"+Integer.toString(level), GameConfig.DEF_STAR_NONE);
	}
	
	/**
	 * Starts at defSize and lowers the size by 1 until the text width is at most width minus
	 * margin. With defSize 30, width 200 and margin 20, the size shrinks until the measured width
	 * is 180 or less. A null text is ignored.
	 */
	public void initTextSize(Text text, int defSize, int width, int margin)
	{
		if (text!=null) {
			int size = defSize;
			boolean sizeFound = false;
			// Shrink the text size until it fits into the width minus the margin.
			while (!sizeFound) {
				text.setSize(size);
				if (text.getWidth()>width-margin) {
					--size;
				} else {
					sizeFound = true;
				}
			}
		}
	}
	
	public boolean isScreenSmall()
	{
		// A renderer width of 320 or less counts as small.
		return Renderer.getWidth() <= 320 ? true : false;
	}
}
