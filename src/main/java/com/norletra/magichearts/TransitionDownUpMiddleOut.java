/*
 * Reveals rows from the middle outward, two per update, moving toward the first and last rows,
 * each update's rows fading in with one shared alpha modifier. Only start and stop set the
 * cursors, so start must run before update.
 */
package com.norletra.magichearts;

public class TransitionDownUpMiddleOut extends Transition
{
	protected int mCurrentRow;
	protected int mCurrentRow1;
	protected int mMiddleRow;
	protected int mMiddleRow1;

	/**
	 * Constructor
	 */
	public TransitionDownUpMiddleOut(FieldSprite[][] fields, int rows, int cols)
	{
		super(fields, rows, cols);
	}

	/**
	 * Starts the transition
	 */
	public void start()
	{
		setFieldsVisible(false);
		init();
	}

	/**
	 * Stops the transition
	 */
	public void stop()
	{
		init();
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
		if ((mCurrentRow < 0) && (mCurrentRow1 > mRows))
			return false;

		// alpha modifier
		ModifierAlpha modAlpha = new ModifierAlpha(20);
		modAlpha.start();

		if (mCurrentRow >= 0)
		{
			for (int i = 0; i < mCols; i++)
			{
				mFields[mCurrentRow][i].setVisible(true);
				mFields[mCurrentRow][i].notDone();
				mFields[mCurrentRow][i].addModifier(modAlpha);
			}
		}

		if (mCurrentRow1 < mRows)
		{
			for (int i = 0; i < mCols; i++)
			{
				mFields[mCurrentRow1][i].setVisible(true);
				mFields[mCurrentRow1][i].notDone();
				mFields[mCurrentRow1][i].addModifier(modAlpha);
			}
		}

		--mCurrentRow;
		++mCurrentRow1;

		return ret;
	}

	/**
	 * With 5 rows the cursors start at 2 and 3, revealing rows 2 and 3, then 1 and 4, then 0. With
	 * 4 rows both come out 2, so the lower cursor drops to 1, giving rows 1 and 2, then 0 and 3,
	 * then one empty update before false.
	 */
	private void init()
	{
		mCurrentRow = mRows / 2;
		mCurrentRow1 = mRows - mCurrentRow;
		if (mCurrentRow == mCurrentRow1)
			mCurrentRow--;
	}
}
