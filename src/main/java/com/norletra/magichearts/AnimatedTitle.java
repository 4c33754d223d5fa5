/*
 * Composes the main-menu title from a title sprite, a title-text sprite and two rotated background
 * sprites, updating all four and drawing the backgrounds behind the title and its text. Callers
 * position the title through getTitle and then call recalculate to center the other three sprites
 * on it. The in animation fades the title and backgrounds up and drops the text from above the top
 * edge to the spot recalculate gave it, so recalculate should come before initAnimationIn. The out
 * animation reverses both the fades and the drop.
 */
package com.norletra.magichearts;

import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

public class AnimatedTitle {
	/**
	 * Start delays for the text's position modifier; the fades use the shared start offset
	 * instead.
	 */
	private static final int DEF_TITLE_TEXT_ANIM_IN_DELAY = 300;
	private static final int DEF_TITLE_TEXT_ANIM_OUT_DELAY = 100;

	private Sprite mTitle;
	private Sprite mTitleText;
	
	private SpriteRotated mBkg;
    private SpriteRotated mBkg2;
	
	/**
	 * Each background gets its own rotation value, which is passed to its SpriteRotated.
	 */
	private final static float DEF_ROTATION_1 = -0.2f;
	private final static float DEF_ROTATION_2 = 0.1f; 
	
	public AnimatedTitle() {
        mTitle = new Sprite(R.drawable.main_title, 0f, 0f);
        mTitleText = new Sprite(R.drawable.main_title_text, 0f, 0f);
        
        mBkg = new SpriteRotated(DEF_ROTATION_1);        
        mBkg.load(R.drawable.main_title_bkg);
        
        mBkg2 = new SpriteRotated(DEF_ROTATION_2);        
        mBkg2.load(R.drawable.main_title_bkg2);
    }
    
    public void update() {
        mTitle.update();
        mTitleText.update();
        mBkg.update();
        mBkg2.update();
    }
    
    /**
     * Draw order sets the layering: both backgrounds first, then the title, then the text on top.
     */
    public void render() {
        mBkg.render();
        mBkg2.render();
        mTitle.render();
        mTitleText.render();
    }
    
    public Sprite getTitle() {
        return mTitle;
    }
    
    public void recalculate() {
        // Each sprite is centered on the title's center; e.g. a title at x 100 with width 400 and
        // a background 500 wide give x = 100 + 200 - 250 = 50.
        float coordsX = mTitle.getCoordsX() + mTitle.getWidth() / 2 - mBkg.getWidth() / 2;
        float coordsY = mTitle.getCoordsY() + mTitle.getHeight() / 2 - mBkg.getHeight() / 2;
        mBkg.setCoordsXY(coordsX, coordsY);
        
        coordsX = mTitle.getCoordsX() + mTitle.getWidth() / 2 - mBkg2.getWidth() / 2;
        coordsY = mTitle.getCoordsY() + mTitle.getHeight() / 2 - mBkg2.getHeight() / 2;
        mBkg2.setCoordsXY(coordsX, coordsY);
        
        coordsX = mTitle.getCoordsX() + mTitle.getWidth() / 2 - mTitleText.getWidth() / 2;
        coordsY = mTitle.getCoordsY() + mTitle.getHeight() / 2 - mTitleText.getHeight() / 2;
        mTitleText.setCoordsXY(coordsX, coordsY);    
    }

	/**
	 * Init main title in animation.
	 */
	public void initAnimationIn() {
		int alphaFrom = 0;
		int alphaTo = 255;
		int startTime = GameConfig.DEF_ANIM_START_OFFSET;
		int duration = GameConfig.DEF_ANIM_DURATION;
		// Each fade first sets the sprite to the start alpha, so the sprite does not show at full
		// alpha before its modifier starts.
		if (mTitle != null) {
			mTitle.setAlpha(alphaFrom);
			ModifierAlpha modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaFrom, alphaTo, startTime, duration);
			mTitle.addModifier(modAlpha);
		}
		if (mBkg != null) {
			alphaFrom = 0;
			alphaTo = 255;
			mBkg.setAlpha(alphaFrom);
			ModifierAlpha modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaFrom, alphaTo, startTime, duration);
			mBkg.addModifier(modAlpha);
		}
		if (mBkg2 != null) {
			alphaFrom = 0;
			alphaTo = 255;
			mBkg2.setAlpha(alphaFrom);
			ModifierAlpha modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaFrom, alphaTo, startTime, duration);
			mBkg2.addModifier(modAlpha);			
		}
		if (mTitleText != null) {
			Vector3d startPos = new Vector3d(mTitleText.getCoordsX(), -mTitleText.getHeight(), 0);
			// The end position is read before the next line moves the sprite off-screen; swapping
			// the order would make the text slide to its own starting point.
			Vector3d endPos = new Vector3d(mTitleText.getCoordsX(), mTitleText.getCoordsY(), 0);
			mTitleText.setCoordsY(-mTitleText.getHeight());
			ModifierPosition modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
					startPos,
					endPos, DEF_TITLE_TEXT_ANIM_IN_DELAY, duration);
			mTitleText.addModifier(modPos);
		}
	}

	/**
	 * Init main title out animation.
	 */
	public void initAnimationOut() {
		int alphaFrom = 255;
		int alphaTo = 0;
		int startTime = GameConfig.DEF_ANIM_START_OFFSET;
		int duration = GameConfig.DEF_ANIM_DURATION;
		if (mTitle != null) {
			// The fade-out starts at full alpha, whatever the sprite's alpha was before.
			mTitle.setAlpha(alphaFrom);
			ModifierAlpha modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaFrom, alphaTo, startTime, duration);
			mTitle.addModifier(modAlpha);
		}
		if (mBkg != null) {
			alphaFrom = 255;
			alphaTo = 0;
			mBkg.setAlpha(alphaFrom);
			ModifierAlpha modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaFrom, alphaTo, startTime, duration);
			mBkg.addModifier(modAlpha);
		}
		if (mBkg2 != null) {
			alphaFrom = 255;
			alphaTo = 0;
			mBkg2.setAlpha(alphaFrom);
			ModifierAlpha modAlpha = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
					alphaFrom, alphaTo, startTime, duration);
			mBkg2.addModifier(modAlpha);
		}
		if (mTitleText != null) {
			// The text slides from wherever it is now to just above the top edge, keeping its x
			// unchanged.
			Vector3d startPos = new Vector3d(mTitleText.getCoordsX(), mTitleText.getCoordsY(), 0);
			Vector3d endPos = new Vector3d(mTitleText.getCoordsX(), -mTitleText.getHeight(), 0);
			ModifierPosition modPos = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
					startPos,
					endPos, DEF_TITLE_TEXT_ANIM_OUT_DELAY, duration);
			mTitleText.addModifier(modPos);
		}
	}

}
