package com.norletra.core;

/**
 * Called by a MenuItem: onDown when a finger goes down on it, onMove while it moves, onUp when it
 * is released over the item.
 */
public interface MenuHandler {
	void onDown();
	void onUp();
	void onMove();
}
