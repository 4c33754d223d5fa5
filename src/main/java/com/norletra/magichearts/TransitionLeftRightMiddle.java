/*
 * Column counterpart of the row version: reveals columns two at a time, from the first and last
 * toward the middle, each update's columns fading in with one shared alpha modifier. Only start
 * and stop set the cursors, so start must run before update.
 */
package com.norletra.magichearts;

public class TransitionLeftRightMiddle extends Transition
{
	protected int mCurrentCol;
	protected int mCurrentCol1;
	protected int mMiddleCol;
	protected int mMiddleCol1;

	/**
	 * Constructor
	 */
	public TransitionLeftRightMiddle(FieldSprite[][] fields, int rows, int cols) 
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
		if ((mCurrentCol > mMiddleCol) && (mCurrentCol1 < mMiddleCol1))
			return false;

		// alpha modifier
		ModifierAlpha modAlpha = new ModifierAlpha(20);
		// Every field revealed in this update shares this modifier, so they fade together.
		modAlpha.start();

		if (mCurrentCol < mMiddleCol)
		{
			for (int i = 0; i < mRows; i++)
			{
				mFields[i][mCurrentCol].setVisible(true);
				mFields[i][mCurrentCol].notDone();
				mFields[i][mCurrentCol].addModifier(modAlpha);
			}
		}

		if (mCurrentCol1 >= mMiddleCol1)
		{
			for (int i = 0; i < mRows; i++)
			{
				mFields[i][mCurrentCol1].setVisible(true);
				mFields[i][mCurrentCol1].notDone();
				mFields[i][mCurrentCol1].addModifier(modAlpha);
			}
		}

		++mCurrentCol;
		--mCurrentCol1;

		return ret;
	}

	/**
	 * With 5 columns both bounds become 3, so updates reveal columns 0 and 4, then 1 and 3, then
	 * 2, then one empty update, and then update returns false.
	 */
	private void init()
	{
		mCurrentCol = 0;
		mCurrentCol1 = mCols - 1;
		mMiddleCol = mCols / 2;
		mMiddleCol1 = mCols - mMiddleCol;
		if (mMiddleCol != mMiddleCol1)
			++mMiddleCol;
	}
}
