package com.norletra.magichearts;

import com.norletra.core.Core;

/**
 * Holds the board's reveal transitions and plays one of them: each step of stepMillis on Core's
 * timer reveals one more row or column, until every field has faded in.
 */
public class TransitionManager
{
	private Transition[] mTransitions;
	private int mCurrent;
	private int mStepMillis;
	private long mLastStep;

	public TransitionManager(FieldSprite[][] fields, int rows, int cols, int stepMillis)
	{
		mTransitions = new Transition[] {
			new TransitionDownUp(fields, rows, cols),
			new TransitionDownUpMiddle(fields, rows, cols),
			new TransitionDownUpMiddleOut(fields, rows, cols),
			new TransitionLeftRight(fields, rows, cols),
			new TransitionLeftRightMiddle(fields, rows, cols),
		};
		mCurrent = 0;
		mStepMillis = stepMillis;
	}

	/**
	 * Picks the transition to play next, at random.
	 */
	public void next()
	{
		mCurrent = Core.getRandom().nextInt(mTransitions.length);
	}

	/**
	 * Hides the fields and plays the transition from its start.
	 */
	public void restart()
	{
		mTransitions[mCurrent].restart();
		mLastStep = Core.getTimer().getTimeElapsedMillis();
	}

	public void update()
	{
		long time = Core.getTimer().getTimeElapsedMillis();
		if (time - mLastStep >= mStepMillis) {
			mLastStep = time;
			mTransitions[mCurrent].update();
		}
	}

	/**
	 * True while fields of the transition are still fading in.
	 */
	public boolean isActive()
	{
		return mTransitions[mCurrent].isActive();
	}
}
