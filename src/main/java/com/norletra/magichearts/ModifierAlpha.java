/*
 * Fades a scene node in from transparent to opaque by a fixed step on each update, then detaches
 * itself and marks the node done. start must run first, since the step is zero until then, and
 * stop sets it back to zero.
 */
package com.norletra.magichearts;

import com.norletra.core.scene.Modifier;
import com.norletra.core.scene.SceneNode;

public class ModifierAlpha implements Modifier
{
    private int mAlphaSpeed;
    private int mAlphaSpeedDefault;

    public ModifierAlpha(int speedAlpha)
    {
        mAlphaSpeedDefault = speedAlpha;
    }

    @Override
    public int start()
    {
        mAlphaSpeed = mAlphaSpeedDefault;
        return 0;
    }

    @Override
    public int stop()
    {
        mAlphaSpeed = 0;
        return 0;
    }

    @Override
    public int update(SceneNode node)
    {
        int alpha = node.getAlpha();

        // A node already at 255 starts again at 0; a speed of 50 gives 0, 50, …, 250, then 300
        // clamps to 255 and ends the fade.
        if (alpha == 255) {
            alpha = 0;
        } else {
            alpha += mAlphaSpeed;

            if (alpha >= 255) {
                alpha = 255;
                node.removeModifier(this);
                node.done();
            }
        }

        node.setAlpha(alpha);
        return 0;
    }
}
