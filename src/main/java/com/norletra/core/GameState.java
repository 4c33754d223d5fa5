package com.norletra.core;

import android.view.KeyEvent;

/**
 * Base of the game states that Core keeps on its stack. Core calls init, term, pause, resume,
 * update and render, which run the state's onInit .. onRender and return its code (0 on success).
 */
public class GameState implements InputListener {
	private static final String TAG = GameState.class.getSimpleName();
	
	public int init() {
		return onInit();
	}
	
	
	public int term() {
		return onTerm();
	}
	
	
	public int pause() {
		return onPause();
	}
	
	
	public int resume() {
		return onResume();
	}
	
	
	public int update() {
		return onUpdate();
	}
	
	
	public int render() {
		return onRender();
	}
	
	
	public int onInit() {
		Debug.inf(TAG, "onInit");
		return 0;
	}
	
	
	public int onTerm() {
		Debug.inf(TAG, "onTerm");
		return 0;
	}
	
	
	public int onPause() {
		return 0;
	}
	
	
	public int onResume() {
		return 0;
	}
	
	
	public int onUpdate() {
		return 0;
	}
	
	
	public int onRender() {
		return 0;
	}
	
	
	@Override
	public boolean onTouchEvent(InputEvent event) {
		return false;
	}
	
	
	/**
	 * Key presses and releases from the game's input queue.
	 */
	public boolean onKeyEvent(InputEvent event) {
		return false;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	
	public void onScreenChanged(int width, int height) {
	}
	
	
	public void onScreenDestroyed() {
	}
	
	
	protected int changeState(GameState gameState) {
		return Core.changeState(gameState);
	}
	
	
	protected int pushState(GameState gameState) {
		return Core.pushState(gameState);
	}
}
