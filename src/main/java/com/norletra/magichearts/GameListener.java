/*
 * Callback through which a GameManager reports an integer state change.
 */
package com.norletra.magichearts;

public interface GameListener
{
	public void notify(GameManager gameManager, int state);
}
