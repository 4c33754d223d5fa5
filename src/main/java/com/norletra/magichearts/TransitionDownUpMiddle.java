/*
 * Reveals the board's rows two at a time, from the first and last rows toward the middle, fading
 * each update's rows in with one shared alpha modifier. start hides every field and sets the
 * cursors; update depends on start, because only start and stop set them.
 */
package com.norletra.magichearts;

public class TransitionDownUpMiddle extends Transition
{
	protected int mCurrentRow;
	protected int mCurrentRow1;
	protected int mMiddleRow;
	protected int mMiddleRow1;

	/**
	 * Constructor
	 */
	public TransitionDownUpMiddle(FieldSprite[][] fields, int rows, int cols)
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
		if ((mCurrentRow > mMiddleRow) && (mCurrentRow1 < mMiddleRow1))
			return false;

		// alpha modifier
		ModifierAlpha modAlpha = new ModifierAlpha(20);
		// One modifier instance is shared by every field revealed in this update, so they fade
		// together.
		modAlpha.start();

		if (mCurrentRow < mMiddleRow)
		{
			for (int i = 0; i < mCols; i++)
			{
				mFields[mCurrentRow][i].setVisible(true);
				mFields[mCurrentRow][i].notDone();
				mFields[mCurrentRow][i].addModifier(modAlpha);
			}
		}

		if (mCurrentRow1 >= mMiddleRow1)
		{
			for (int i = 0; i < mCols; i++)
			{
				mFields[mCurrentRow1][i].setVisible(true);
				mFields[mCurrentRow1][i].notDone();
				mFields[mCurrentRow1][i].addModifier(modAlpha);
			}
		}

		++mCurrentRow;
		--mCurrentRow1;

		return ret;
	}

	/**
	 * With 5 rows both middle bounds become 3, so updates reveal rows 0 and 4, then 1 and 3, then
	 * 2, then one update reveals nothing, and the next returns false.
	 */
	private void init()
	{
		mCurrentRow = 0;
		mCurrentRow1 = mRows - 1;
		mMiddleRow = mRows / 2;
		mMiddleRow1 = mRows - mMiddleRow;
		if (mMiddleRow != mMiddleRow1)
			++mMiddleRow;
	}
}
