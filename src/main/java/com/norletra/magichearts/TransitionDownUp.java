package com.norletra.magichearts;

/**
 * Reveals one full row per update, from the bottom row up to row 0. The call that reveals row 0
 * still returns true; the next one returns false.
 */
public class TransitionDownUp extends Transition
{
	protected int mCurrentRow;

	/**
	 * Constructor
	 */
	public TransitionDownUp(FieldSprite[][] fields, int rows, int cols)
	{
		super(fields, rows, cols);
		mCurrentRow = mRows - 1;
		setFieldsVisible(false);
	}

	/**
	 * Starts the transition
	 */
	public void start()
	{
		setFieldsVisible(false);
		mCurrentRow = mRows - 1;
	}

	/**
	 * Stops the transition
	 */
	public void stop()
	{
		mCurrentRow = mRows - 1;
	}

	/**
	 * Performs the transition
	 *
	 * return boolean<br>
	 * 'true' if more updates required<br>
	 * 'false' if finished
	 */
	public boolean update()
	{
		boolean ret = true;

		// last update
		if (mCurrentRow < 0)
			return false;

		// alpha modifier
		ModifierAlpha modAlpha = new ModifierAlpha(20);
		modAlpha.start();

		for (int i = 0; i < mCols; i++)
		{
			mFields[mCurrentRow][i].setVisible(true);
			mFields[mCurrentRow][i].notDone();
			mFields[mCurrentRow][i].addModifier(modAlpha);
		}

		--mCurrentRow;

		return ret;
	}
}
