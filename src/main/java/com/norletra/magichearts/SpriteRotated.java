/*
 * A sprite drawn turned about its centre, its angle growing by the speed, in degrees, at each
 * update.
 */
package com.norletra.magichearts;

import android.graphics.Matrix;

import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;

/**
 * A sprite that turns about its centre by mSpeed degrees at each update.
 */
public class SpriteRotated extends Sprite
{
	private float mSpeed;
	private float mAngle;
	private Matrix mMatrix;

	public SpriteRotated(float speed)
	{
		super(0, 0);
		mSpeed = speed;
		mAngle = 0.0f;
		mMatrix = new Matrix();
	}

	@Override
	public int onUpdate()
	{
		mAngle += mSpeed;
		return 0;
	}

	@Override
	public int onRender()
	{
		if (isVisible()) {
			mMatrix.reset();
			// Rotating about the centre before moving to the node's position spins it in place;
			// speed 2 gives 90 degrees after 45 updates.
			mMatrix.setRotate(mAngle, getWidth() / 2, getHeight() / 2);
			mMatrix.postTranslate(mCoords.x, mCoords.y);
			Renderer.setAlpha(mAlpha);
			Renderer.drawTextureMtx(mTexture, mMatrix);
		}
		return 0;
	}
}
