package com.norletra.magichearts;

/**
 * Base class for grid reveal effects. start, stop and update do nothing here; subclasses reveal
 * one row or column of mFields, indexed [row][col], per update call.
 */
public class Transition
{
	protected int mRows;
	protected int mCols;
	protected FieldSprite[][] mFields;

	/**
	 * Constructor
	 */
	public Transition(FieldSprite[][] fields, int rows, int cols)
	{
		mFields = fields;
		mRows = rows;
		mCols = cols;
	}

	/**
	 * Starts the transition
	 */
	public void start()
	{
	}

	/**
	 * Stops the transition
	 */
	public void stop()
	{
	}

	/**
	 * Restarts the transition
	 */
	public void restart()
	{
		stop();
		start();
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
		return false;
	}

	/**
	 * Unfinished transitions
	 *
	 * return boolean<br>
	 * 'true' if activated<br>
	 * 'false' if not activated
	 */
	public boolean isActive()
	{
		// Returns true while any field is not done. Once all are done it disables the transition
		// on every field and returns false.
		boolean ret = true;

		// check if there is any unfinished transition
		for (int i = 0; i < mRows; i++)
			for (int j = 0; j < mCols; j++)
				if (!mFields[i][j].isDone())
					return true;

		// disable transitions
		if (ret)
			for (int i = 0; i < mCols; i++)
				for (int j = 0; j < mRows; j++)
					mFields[j][i].disableTransition();

		return false;
	}

	/**
	 * Sets visiblity of the fields
	 */
	protected void setFieldsVisible(boolean visible)
	{
		// Hides every field and marks it not done, so isActive reports true until each finishes
		// again.
		for (int i = 0; i < mRows; i++)
			for (int j = 0; j < mCols; j++)
			{
				mFields[i][j].setVisible(visible);
				mFields[i][j].notDone();
				mFields[i][j].activateTransition();
			}
	}
}
