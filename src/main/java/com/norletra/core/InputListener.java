/*
 * Receives converted touch events and raw Android key down and up events.
 */
package com.norletra.core;

import android.view.KeyEvent;

public interface InputListener {
	boolean onTouchEvent(InputEvent event);
	boolean onKeyDown(int keyCode, KeyEvent event);
	boolean onKeyUp(int keyCode, KeyEvent event);
}
