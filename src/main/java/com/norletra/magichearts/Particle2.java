/*
 * A full-size field icon that waits for an optional delay, then spins about its own centre with
 * rising speed while fading. It is drawn through a rotation-then-translation matrix. The spin
 * direction is chosen at random in the constructor, and the fade drops by 20 per update, twice
 * Particle's rate.
 */
package com.norletra.magichearts;

import android.graphics.Matrix;

import com.norletra.core.Core;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Vector3d;

public class Particle2 extends SceneNode
{
    private static final int DEF_ALPHA_SPEED = 20;
    private static final float DEF_ANGLE_SPEED = 2.0f;

    private static BoardSkin mSkin = BoardSkin.getInstance();

    private Texture mPic;
    private Matrix mMatrix;
    private float mAngle;
    private float mSpeedAngle;
    private int mHalfWidth;
    private int mHalfHeight;

    private long mStartTime;
    private int mDelay;

    public Particle2(float x, float y, int type, boolean dir, int delay)
    {
        super(new Vector3d(x, y, 0.0f));

        mPic = mSkin.getFieldIcon(type);

        mAlpha = 255;
        mMatrix = new Matrix();
        mAngle = 0.0f;
        mSpeedAngle = DEF_ANGLE_SPEED;
        if (Core.getRandom().nextBoolean()) {
            mSpeedAngle = -mSpeedAngle;
        }

        mHalfWidth = mPic.getWidth() / 2;
        mHalfHeight = mPic.getHeight() / 2;

        mDelay = delay;
        mStartTime = Core.getTimer().getTimeElapsedMillis();
    }

    @Override
    public int onUpdate()
    {
        if (mDelay > 0) {
            if ((Core.getTimer().getTimeElapsedMillis() - mStartTime) < mDelay) {
                return 0;
            }
        }

        // The speed grows by 2 on each update, so the angle runs 2, 6, 12, …, that is n(n+1)
        // degrees after n updates, mirrored when the speed is negative.
        mAngle += mSpeedAngle;

        if (mSpeedAngle > 0) {
            mSpeedAngle += DEF_ANGLE_SPEED;
        } else {
            mSpeedAngle -= DEF_ANGLE_SPEED;
        }

        // Starting from 255 in steps of 20, alpha hits -5 on the 13th update and the particle
        // finishes; done is called on every update once alpha is below DEF_PARTICLE_ALPHA_LENGTH.
        mAlpha -= DEF_ALPHA_SPEED;

        if (mAlpha < GameConfig.DEF_PARTICLE_ALPHA_LENGTH) {
            done();
        }

        if (mAlpha <= 0) {
            mAlpha = 0;
            setFinish(true);
        }

        return 0;
    }

    @Override
    public int onRender()
    {
        // Rotating about half the texture size before translating to mCoords turns the icon about
        // its centre, with mCoords as its top-left corner.
        mMatrix.reset();
        mMatrix.postRotate(mAngle, mHalfWidth, mHalfHeight);
        mMatrix.postTranslate(mCoords.x, mCoords.y);

        Renderer.setAlpha(mAlpha);
        Renderer.drawTextureMtx(mPic, mMatrix);

        return 0;
    }
}
