/*
 * A scene that generate fills with count BackgroundField nodes, all built with the same size and
 * alpha range; the constructor only stores these values, and each generate call adds another full
 * set.
 */
package com.norletra.magichearts;

import com.norletra.core.scene.Scene;

public class BackgroundAnimation extends Scene {

	private int mCount;
	private int mWidth;
	private int mHeight;
	private int mAlphaStart;
	private int mAlphaEnd;
	
	
	public BackgroundAnimation(int count, int width, int height, int alphaStart, int alphaEnd) {
		mCount = count;
		mWidth = width;
		mHeight = height;
		mAlphaStart = alphaStart;
		mAlphaEnd = alphaEnd;
	}
	
	public void generate() {
		for (int i = 0; i < mCount; ++i) {
			BackgroundField bgField = new BackgroundField(mWidth, mHeight, mAlphaStart, mAlphaEnd);
			addNode(bgField);
		}
	}
}
