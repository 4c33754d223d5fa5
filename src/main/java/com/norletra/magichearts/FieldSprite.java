/*
 * A board cell sprite that holds a field type, a status, row and column, and eight direction
 * flags, and can slide to a destination. setDestCoords followed by calcSteps starts a move. Each
 * onUpdate then adds a fixed X step and a growing Y step until both axes reach the destination,
 * snaps to it and sets mDone. While a move runs, onRender draws the empty-field icon at the
 * destination under the sprite. activateTransition pauses the movement and instead draws the empty
 * icon at the sprite's current position.
 */
package com.norletra.magichearts;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.scene.Sprite;

public class FieldSprite extends Sprite
{
	private static final String TAG = FieldSprite.class.getSimpleName();
	public int mRow;
	public int mCol;
	/**
	 * All eight direction flags start true; setDirs overwrites them and enableDirs sets them all
	 * back to true.
	 */
	public boolean mDirLeft=true;
	public boolean mDirRight=true;
	public boolean mDirUp=true;
	public boolean mDirDown=true;
	public boolean mDirUpLeft=true;
	public boolean mDirUpRight=true;
	public boolean mDirDownLeft=true;
	public boolean mDirDownRight=true;
	public int mFieldType;
	public int mStatus;
	private boolean mDoneX;
	private boolean mDoneY;
	private float mStepX;
	private float mStepY;
	private float mDestX;
	private float mDestY;
	private boolean mTransitionActive;
	/**
	 * The icon of field type 0, drawn as the empty cell at the destination or under the sprite.
	 */
	private Texture mEmptySkin;
	/**
	 * Added to mStepY on every update, so the vertical move speeds up; with Core.getScale() of 2
	 * it adds 1.4 per frame.
	 */
	private float mStepYAcc;

	public FieldSprite(float x, float y)
	{
		super(x,y);
		setFieldType(0);
		mStatus = 0;
		// mDone comes from Sprite; starting it at true means no move is pending until calcSteps
		// runs.
		mDone = true;
		mDoneX = true;
		mDoneY = true;
		mStepX = 0;
		mStepY = 0;
		mDestX = 0;
		mDestY = 0;
		mTransitionActive = false;
		mStepYAcc = 0.7f * Core.getScale();
	}

	public void activateTransition()
	{
		mTransitionActive = true;
	}
	
	public void disableTransition()
	{
		mTransitionActive = false;
	}
	
	public int getFieldType()
	{
		return mFieldType;
	}
	
	public void setFieldType(int type)
	{
		mFieldType = type;
		// Also refreshes the empty skin from BoardSkin's icon for type 0 on every type change.
		setTexture(BoardSkin.getInstance().getFieldIcon(mFieldType));
		mEmptySkin = BoardSkin.getInstance().getFieldIcon(0);
	}
	
	public int getStatus()
	{
		return mStatus;
	}
	
	public void setStatus(int status)
	{
		mStatus = status;
	}
	
	/**
	 * Only stores the target; calcSteps must be called afterwards to start the move.
	 */
	public void setDestCoords(float x, float y)
	{
		mDestX = x;
		mDestY = y;
		Debug.inf(TAG,"mDestX: "+mDestX+", mDestY: "+mDestY);
	}
	
	public void calcSteps()
	{
		if(mDestX != mCoords.x)
		{
			// Moves a third of the sprite width per update, so with a width of 60 the X step is
			// 20. Steps are always positive, so a destination left of the sprite passes the >=
			// test on the first update and the sprite snaps straight to it.
			mStepX = getWidth()/3;
			mDoneX = false;
		}
		else
		{
			mStepX = 0;
			mDoneX = true;
		}
		
		if(mDestY != mCoords.y)
		{
			// mStepY restarts at a third of the height each time. onUpdate adds mStepYAcc before
			// every move, so with a height of 60 and an increment of 0.7 the moves are 20.7, 21.4
			// and so on.
			mStepY = getHeight()/3;
			mDoneY = false;
		}
		else
		{
			mStepY = 0;
			mDoneY = true;
		}
		
		if(mDoneX && mDoneY)
		{
			Debug.inf(TAG, "Nothing to animate!");
			mDone = true;
		}
		else
		{
			Debug.inf(TAG, "Going to animate!");
			mDone = false;
		}
	}
	
	@Override
	public int onRender()
	{
		// While a move is pending and no transition is active, the empty icon is drawn at the
		// destination before super.onRender draws the sprite over it.
		if(!mDone && !mTransitionActive)
		{
			Renderer.setAlpha(mAlpha);
			Renderer.drawTexture(mEmptySkin,mDestX,mDestY);
		}
		if(mTransitionActive)
		{
			// During a transition the empty icon is drawn at the current position with alpha set
			// to 100.
			Renderer.setAlpha(100);
			Renderer.drawTexture(mEmptySkin,mCoords.x,mCoords.y);
		}
		super.onRender();
		return 0;
	}
	
	@Override
	public int onUpdate()
	{
		// A transition freezes movement without touching mDone, so the move continues after
		// disableTransition.
		if(!mTransitionActive && !mDone)
		{
			mStepY += mStepYAcc;
			updateCoordsXY(mStepX, mStepY);
			// Each axis snaps to its destination once it reaches or passes it; the move ends only
			// when both axes have.
			if(!mDoneX && mCoords.x >= mDestX)
			{
				setCoordsX(mDestX);
				mDoneX = true;
			}
			
			if(!mDoneY && mCoords.y >= mDestY)
			{
				setCoordsY(mDestY);
				mDoneY = true;
			}
			
			if(mDoneX && mDoneY)
			{
				Debug.inf(TAG, "Animation finished!");
				mDone = true;
			}
			else
			{
				mDone = false;
			}
		}
		return 0;
	}
	
	public boolean isDoneX()
	{
		return mDoneX;
	}
	
	public boolean isDoneY()
	{
		return mDoneY;
	}
	
	/**
	 * Parameters come as left, up, right, down and then the four diagonals, which differs from the
	 * order of the fields above.
	 */
	public void setDirs(boolean left, boolean up, boolean right, boolean down,
			boolean upleft, boolean upright, boolean downleft, boolean downright)
	{
		mDirLeft = left;
		mDirUp = up;
		mDirRight = right;
		mDirDown = down;
		mDirUpLeft = upleft;
		mDirUpRight = upright;
		mDirDownLeft = downleft;
		mDirDownRight = downright;
	}
	
	public void enableDirs()
	{
		mDirDown = true;
		mDirRight = true;
		mDirUp = true;
		mDirLeft = true;
		mDirDownRight = true;
		mDirDownLeft = true;
		mDirUpRight = true;
		mDirUpLeft = true;
	}

}
