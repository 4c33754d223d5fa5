package com.norletra.magichearts;

/**
 * Reveals one full column per update, left to right. Unlike the row transitions, the call that
 * reveals the last column already returns false.
 */
public class TransitionLeftRight extends Transition
{
	protected int mCurrentCol;

	/**
	 * Constructor
	 */
	public TransitionLeftRight(FieldSprite[][] fields, int rows, int cols)
	{
		super(fields, rows, cols);
		mCurrentCol = 0;
		setFieldsVisible(false);
	}

	/**
	 * Starts the transition
	 */
	public void start()
	{
		setFieldsVisible(false);
		mCurrentCol = 0;
	}

	/**
	 * Stops the transition
	 */
	public void stop()
	{
		mCurrentCol = 0;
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
		boolean ret = false;

		// last update
		if (mCurrentCol == mCols)
			return ret;

		// alpha modifier
		ModifierAlpha modAlpha = new ModifierAlpha(20);
		modAlpha.start();

		for (int i = 0; i < mRows; i++)
		{
			mFields[i][mCurrentCol].setVisible(true);
			mFields[i][mCurrentCol].notDone();
			mFields[i][mCurrentCol].addModifier(modAlpha);
		}

		++mCurrentCol;

		if (mCurrentCol != mCols)
			ret = true;

		return ret;
	}
}
