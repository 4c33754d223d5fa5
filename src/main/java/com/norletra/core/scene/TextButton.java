/*
 * Builds a button from a background sprite and a text node, shrinking the font until the text fits
 * inside the background's width and centering the text over the background. init must run before
 * any other call except the constructors, because update, render, the size queries and the setters
 * all use the background and the text. Every position setter moves the background first and then
 * re-lays the text from the new coordinates.
 */
package com.norletra.core.scene;

import com.norletra.core.Renderer;

public class TextButton extends SceneNode {
	protected Sprite mBkg;
	protected Text mText;
	protected int mFontSize;
	protected int mFontMargin;
	protected Vector2d mTextOffset;
	
	public TextButton() {
		super(new Vector3d(0, 0, 0));
		setType(5);
		mText = null;
		mBkg = null;
		// Sizes are scaled by the renderer's bitmap factor and truncated; e.g. a factor of 1.5
		// gives a font size of 45 and a margin of 30.
		mFontSize = (int)(30.f * Renderer.getBitmapScaleFactor());
		mFontMargin = (int)(20.f * Renderer.getBitmapScaleFactor());
	}
	
	public TextButton(int fontSize, int fontMargin) {
		super(new Vector3d(0, 0, 0));
		setType(5);
		mText = null;
		mBkg = null;
		mFontSize = (int)(fontSize * Renderer.getBitmapScaleFactor());
		mFontMargin = (int)(fontMargin * Renderer.getBitmapScaleFactor());
	}
	
	public void init(Text text, Sprite bkg, Vector2d textOffset) {
		mText = text;
		mBkg = bkg;
		mTextOffset = textOffset;
		initTextSize();
		layoutText();
	}
	
	public void setText(String text) {
		mText.setText(text);
		
		initTextSize();
		layoutText();
	}
	
	public Text getText() {
		return mText;
	}
	
	public Sprite getBkg() {
		return mBkg;
	}
	
	public int getWidth() {
		return mBkg.getWidth();
	}
	
	public int getHeight() {
		return mBkg.getHeight();
	}
	
	@Override
	public int onUpdate() {
		mBkg.update();
		mText.update();
		
		return super.onUpdate();
	}
	
	public int onRender() {
		if (isVisible()) {
			mBkg.render();
			mText.render();
		}
		return 0;
	}
	
	public void setCoordsX(float x) {
		mCoords.x = x;		
		
		mBkg.setCoordsX(x);
		//update text's position
		layoutText();
		calcBounds();
	}
	
	public void setCoordsY(float y) {
		mCoords.y = y;
		
		mBkg.setCoordsY(y);
		//update text's position
		layoutText();
		calcBounds();
	}
	
	public void setCoordsXY(float x, float y) {
		mCoords.x = x;
		mCoords.y = y;
		
		mBkg.setCoordsXY(x, y);
		//update text's position
		layoutText();
		calcBounds();
	}
	
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		mBkg.setAlpha(alpha);
		mText.setAlpha(alpha);
	}
	
	/**
	 * Vertical centering uses the height of a single "a" rather than the real string, so the
	 * text's height does not depend on which glyphs the label contains. The drawing y is a
	 * baseline, which is why textHeight is added once more. E.g. a 300x100 background at 0,0, text
	 * width 200, reference height 20 and zero offset give x = 50 and y = 40 + 20 = 60.
	 */
	protected void layoutText() {
		if (mText != null) {
			String tmpText = mText.getText();
			mText.setText("a");
			int textHeight = mText.getHeight();
			mText.setText(tmpText);
			mText.setCoordsXY(mCoords.x + (mBkg.getWidth() - mText.getWidth()) / 2 + mTextOffset.x,
					mCoords.y + (mBkg.getHeight() - textHeight) / 2 + mTextOffset.y + textHeight);
		}
	}
	
	protected void initTextSize() {
		int textSize = mFontSize;
		boolean found = false;
		
		// Shrinks by 2 until the text fits the background width minus both margins; e.g. width
		// 300, margin 20 allows 260. It stops at size 1 or 2 if nothing fits.
		while (!found) {
			mText.setSize(textSize);
			if (textSize > 2 && mText.getWidth() > (mBkg.getWidth() - 2 * mFontMargin)) {
				textSize -= 2;
			}
			else {
				found = true;
			}
		}
	}
}
