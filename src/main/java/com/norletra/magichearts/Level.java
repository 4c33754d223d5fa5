/*
 * Holds one level's grid size, piece type count and per-type field counts. Each new Level takes
 * the next id from a static counter shared by all instances, so the first is 1, and starts as a 5
 * by 5 grid with 3 types.
 */
package com.norletra.magichearts;

public class Level {
	private int mId;
	private int mRows;
	private int mCols;
	private int mTypesCount;
	private int mNumber;
	private int[] mFieldsTypesCount;
	private static int mNextId = 0;

	public Level() {
		mNextId++;
		mId = mNextId;
		mRows = 5;
		mCols = 5;
		mTypesCount = 3;
		mNumber = -1;
		mFieldsTypesCount = null;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setRows(int rows) {
		mRows = rows;
	}

	public int getRows() {
		return mRows;
	}

	public void setCols(int cols) {
		mCols = cols;
	}

	public int getCols() {
		return mCols;
	}

	public void setTypesCount(int count) {
		mTypesCount = count;
	}

	public int getTypesCount() {
		return mTypesCount;
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	public int getNumber() {
		return mNumber;
	}
	
	public void setFieldsTypesCount(int[] count) {
		// The array is kept only when its length equals mTypesCount and is otherwise ignored, so
		// setTypesCount must be called first.
		if (count.length == mTypesCount) {
			mFieldsTypesCount = count;
		}
	}
	
	public int[] getFieldsTypesCount() {
		return mFieldsTypesCount;
	}
}
