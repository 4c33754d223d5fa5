/*
 * Draws one tile of a level grid: a sprite chosen by locked, current, hovered and star state, with
 * the level number drawn over it. The constructor fixes the display state, and init must be called
 * before rendering because it loads the image and works out where the number sits.
 */
package com.norletra.magichearts;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.norletra.core.Core;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;

public class LevelInfo extends Sprite {
	private int mNumber;
	private boolean mUnlocked;
	private int mStarsCount;
	private boolean mCurrent;
	private Text mText;
	/**
	 * Static, so each constructor reassigns it for all instances.
	 */
	private static int mLevelNumberSize;
	private String mLevelNumber;
	private boolean mHovered;
	private float mTextOffsetX;
	private float mTextOffsetY;

	public LevelInfo(int number, boolean unlocked, int stars_count,
			boolean current, boolean hovered) {
		super(0, 0);
		mNumber = number;
		mUnlocked = unlocked;
		mStarsCount = stars_count;
		mCurrent = current;
		// Displays number + 1, so number 0 is labeled 1.
		mLevelNumber = "" + (mNumber + 1);
		mLevelNumberSize = (int) (14 * Core.getScale());
		mHovered = hovered;
		mText = new Text(mLevelNumber, 0, 0, mLevelNumberSize, 0xff000000);
		mText.setTypeface(Typeface.DEFAULT_BOLD);
		mText.setColor(0xff000000);
		mText.setStrokeEnable(false);
	}

	public void init() {
		loadImage();
		Rect bounds = mText.getBounds();
		int offsetX = (int) (27 * Core.getScale());
		int offsetY = (int) (27 * Core.getScale());
		// Centers the text in a 27 by 27 scaled box at the tile's corner; for example, at scale 1
		// with text 11 by 10, the x offset is (27 - 11) / 2 = 8 and the baseline is (27 - 10) / 2
		// + 10 = 18.
		mTextOffsetX = (offsetX - bounds.width()) / 2;
		mTextOffsetY = (offsetY - bounds.height()) / 2 + bounds.height();
	}

	@Override
	public int onUpdate() {
		return 0;
	}

	@Override
	public int onRender() {
		super.onRender();
		renderLevelNumber();
		return 0;
	}

	private void loadImage() {
		int resId = R.drawable.level_locked;

		if (!mHovered) {
			resId = R.drawable.level_locked;
		} else {
			resId = R.drawable.level_locked_hover;
		}

		// Locked tiles keep the locked image whatever their stars. Unlocked tiles pick current or
		// plain artwork, star counts outside 1 to 3 use the 0-star image, and each has a hover
		// variant.
		if (mUnlocked) { // locked is false
			if (!mCurrent) {
				if (mStarsCount == 1) {
					if (!mHovered) {
						resId = R.drawable.level_unlocked_1;
					} else {
						resId = R.drawable.level_unlocked_1_hover;
					}
				} else if (mStarsCount == 2) {
					if (!mHovered) {
						resId = R.drawable.level_unlocked_2;
					} else {
						resId = R.drawable.level_unlocked_2_hover;
					}
				} else if (mStarsCount == 3) {
					if (!mHovered) {
						resId = R.drawable.level_unlocked_3;
					} else {
						resId = R.drawable.level_unlocked_3_hover;
					}
				} else {
					if (!mHovered) {
						resId = R.drawable.level_unlocked_0;
					} else {
						resId = R.drawable.level_unlocked_0_hover;
					}
				}

			} else { // Current level
				if (mStarsCount == 1) {
					if (!mHovered) {
						resId = R.drawable.level_current_1;
					} else {
						resId = R.drawable.level_current_1_hover;
					}
				} else if (mStarsCount == 2) {
					if (!mHovered) {
						resId = R.drawable.level_current_2;
					} else {
						resId = R.drawable.level_current_2_hover;
					}
				} else if (mStarsCount == 3) {
					if (!mHovered) {
						resId = R.drawable.level_current_3;
					} else {
						resId = R.drawable.level_current_3_hover;
					}
				} else {
					if (!mHovered) {
						resId = R.drawable.level_current_0;
					} else {
						resId = R.drawable.level_current_0_hover;
					}
				}

			}
		}

		load(resId);
	}

	private void renderLevelNumber() {
		// Offsets are relative to the sprite's current position, so the number follows the tile
		// when it moves.
		mText.setCoordsXY(getCoordsX() + mTextOffsetX, getCoordsY()
				+ mTextOffsetY);
		mText.render();
	}
}
