package com.norletra.magichearts;

/**
 * The player's counters for the level being played.
 */
public class Player
{
	private int mLevel;
	private int mMoves;
	private int mRemainedFields;
	private int mStars;

	public void setCurrentLevel(int level)
	{
		mLevel = level;
	}

	public int getLevel()
	{
		return mLevel;
	}

	public void setMoves(int moves)
	{
		mMoves = moves;
	}

	public int getMoves()
	{
		return mMoves;
	}

	/**
	 * Adds delta to the moves, -1 for an undone move.
	 */
	public void updateMoves(int delta)
	{
		mMoves += delta;
	}

	public void setRemainedBlocks(int blocks)
	{
		mRemainedFields = blocks;
	}

	public int getRemainedFields()
	{
		return mRemainedFields;
	}

	public void setStars(int stars)
	{
		mStars = stars;
	}

	public int getStars()
	{
		return mStars;
	}
}
