/*
 * A small field icon that waits for an optional delay in milliseconds, then drifts at a fixed
 * random velocity while fading out. Each update lowers alpha by 10 and moves the sprite. Once
 * alpha drops below GameConfig.DEF_PARTICLE_ALPHA_LENGTH, the node calls done on every update, and
 * at zero it is marked finished and no longer moved.
 */
package com.norletra.magichearts;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

import java.util.Random;

public class Particle extends SceneNode
{
    private static final String TAG = Particle.class.getSimpleName();
    private static final int DEF_ALPHA_SPEED = 10;
    private static final int DEF_MAX_SPEED_X = 6;
    private static final int DEF_MAX_SPEED_Y = 6;

    private static BoardSkin mSkin = BoardSkin.getInstance();
    private static Random mRandom = new Random();

    private Sprite mPic;
    private float mSpeedX;
    private float mSpeedY;

    private long mStartTime;
    private int mDelay;

    public Particle(float x, float y, int type, int delay)
    {
        super(new Vector3d(x, y, 0.0f));

        Debug.inf(TAG, "CONSTRUCTOR");

        mAlpha = 255;
        mPic = new Sprite(x, y);
        mPic.setTexture(mSkin.getFieldIconSmall(type));

        // Each axis speed is random within ±6% of the sprite size, times Core.getScale; a 50-pixel
        // icon moves less than 3 pixels per update before scaling.
        mSpeedX = getRandom((mPic.getWidth() * DEF_MAX_SPEED_X / 100.0f)) * Core.getScale();
        mSpeedY = getRandom((mPic.getHeight() * DEF_MAX_SPEED_Y / 100.0f)) * Core.getScale();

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

        // Starting from 255 in steps of 10, alpha reaches -5 on the 26th update, which finishes
        // the particle.
        mAlpha -= DEF_ALPHA_SPEED;
        if (mAlpha < GameConfig.DEF_PARTICLE_ALPHA_LENGTH) {
            done();
        }

        if (mAlpha <= 0) {
            mAlpha = 0;
            setFinish(true);
        } else {
            mPic.setAlpha(mAlpha);
            mPic.updateCoordsXY(mSpeedX, mSpeedY);
        }

        return 0;
    }

    @Override
    public int onRender()
    {
        mPic.render();

        return 0;
    }

    /**
     * The sign comes from a coin flip and the size is in [0, max).
     */
    private float getRandom(float max)
    {
        return mRandom.nextBoolean() ? mRandom.nextFloat() * max : - (mRandom.nextFloat() * max);
    }
}
