/*
 * Gives menu touches a click sound (sound 3) on release only; press and move make no sound.
 */
package com.norletra.magichearts;

import com.norletra.core.MenuHandler;

public class MenuHandlerFx implements MenuHandler
{
    @Override
    public void onDown()
    {
    }

    @Override
    public void onUp()
    {
        Resources.playSound(3, 0);
    }

    @Override
    public void onMove()
    {
    }
}
