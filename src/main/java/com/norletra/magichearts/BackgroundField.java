/*
 * Drifts one randomly picked, randomly sized field icon up through a width-by-height area,
 * spinning it and fading its alpha from the start value at the bottom toward the end value at the
 * top. When the icon leaves the top or its alpha reaches the end value exactly, generate swaps in
 * a fresh icon below the bottom edge. Icons come from BoardSkin, so its scale must have run before
 * any field is built.
 */
package com.norletra.magichearts;

import android.graphics.Matrix;

import com.norletra.core.BitmapHandler;
import com.norletra.core.Core;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.TextureManager;
import com.norletra.core.scene.SceneNode;

public class BackgroundField extends SceneNode {

	/**
	 * Vertical speed runs from DEF_MIN_SPEEDY to DEF_MIN_SPEEDY plus DEF_MAX_SPEEDY, so 0.3 to 0.9
	 * per update before bitmap scaling; spin speed works the same way, giving 0.3 to 1.4.
	 */
	private static final float DEF_MIN_SPEEDY	= 0.3f;
	private static final float DEF_MAX_SPEEDY	= 0.6f;
	private static final float DEF_MIN_ANGLE	= 0.3f;
	private static final float DEF_MAX_ANGLE	= 1.1f;
	
	private static final int DEF_ICON_SIZE_MIN = 20;
	private static final int DEF_ICON_SIZE_MAX = 40;
	
	private Texture mTex;
	private int mWidth;
	private int mHeight;
	
	private float mSpeedY;
	private float mSpeedAngle;
	private float mAngle;
	private Matrix	mMatrix;
	private int mHalfWidth;
	private int mHalfHeight;

	private int mAlphaStart;
	private int mAlphaEnd;
	
	public BackgroundField(int width,int height, int alphaStart, int alphaEnd)
	{
		mWidth = width;
		mHeight = height;
		mMatrix = new Matrix();
		
		mAlphaStart = alphaStart;
		mAlphaEnd = alphaEnd;
		
		generate(true);
	}

	@Override
	public int onUpdate() {
		mAngle += mSpeedAngle;
		
		// Rising means y shrinks; once the whole icon is above the top edge it is respawned.
		mCoords.y -= mSpeedY;
		// again bottom ?
		if (mCoords.y < -mTex.getHeight()) 
		{
			generate(false);
		}
		
		if (mCoords.y >= mHeight)
		{
			mAlpha = mAlphaStart;
		}
		else
		{
			// Alpha falls linearly as the icon rises, e.g. start 200, end 0, height 800, icon 40
			// and y 360 give 0 + 200 * (400 / 800) = 100.
			mAlpha = mAlphaEnd + (int)((mAlphaStart - mAlphaEnd)*
				((mCoords.y+mTex.getHeight())/mHeight ));
			mAlpha = Math.min(mAlpha, 255);
		}
		
		// faded out ?
		if (mAlpha == mAlphaEnd)
		{
			// Only an exact match counts, so the icon may also leave through the top check
			// instead.
			generate(false);
		}
		return 0;
	}

	@Override
	public int onRender() {
		
		mMatrix.reset();
		
		// Rotating about the icon's own centre before translating keeps it spinning in place
		// rather than swinging around the origin.
		mMatrix.setRotate(mAngle, mHalfWidth, mHalfHeight);
		mMatrix.postTranslate(mCoords.x, mCoords.y);
		
		Renderer.setAlpha(mAlpha);
		Renderer.drawTextureMtx(mTex, mMatrix);
		return 0;
	}
	

	/**
	 * With first set the icon lands anywhere in the height so the opening screen is already
	 * filled; otherwise it starts just below the bottom. Width must exceed the scaled icon width,
	 * since nextInt needs a positive bound.
	 */
	private void generate(boolean first)
	{
		// Types 1 to 6 only, so full icon 0 is never shown.
		Texture tmp = BoardSkin.getInstance().getFieldIcon(Core.getRandom().nextInt(6)+1);
		// 20 to 39 before scaling by Core.getScale.
		int newSize = Core.getRandom().nextInt(DEF_ICON_SIZE_MIN) + DEF_ICON_SIZE_MIN;
		newSize = (int)(newSize * Core.getScale());
		
		// save old handler!
		if (mTex != null)
		{
			// The handler is read before release so it can still be removed from TextureManager
			// afterwards.
			BitmapHandler handler = mTex.getHandler();
			mTex.release();
			TextureManager.removeHandler(handler);
			mTex = null;
		}
		
		// scale to correct size
		mTex = tmp.scaleToTexture(newSize, newSize);
		
		mHalfWidth = mTex.getWidth()/2;		
		mHalfHeight = mTex.getHeight()/2;
		
		// pos
		mCoords.x = Core.getRandom().nextInt(mWidth-mTex.getWidth());
		
		// y
		if (first)
			mCoords.y = Core.getRandom().nextInt(mHeight);
		else
			mCoords.y = mHeight+mTex.getHeight();
		
		// speed y
		mSpeedY =  (Core.getRandom().nextFloat()*DEF_MAX_SPEEDY+DEF_MIN_SPEEDY)*Core.getBitmapScale(); 
		
		// speed angle
		mSpeedAngle = (Core.getRandom().nextFloat()*DEF_MAX_ANGLE+DEF_MIN_ANGLE)*Core.getBitmapScale();
		// Half of the icons spin the other way.
		if (Core.getRandom().nextBoolean()) mSpeedAngle=-mSpeedAngle;
		
		mAngle = 0;
		
		mAlpha = mAlphaStart;
	}
}
