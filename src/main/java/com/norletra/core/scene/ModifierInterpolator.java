package com.norletra.core.scene;

import com.norletra.core.Core;

/**
 * Base for time-driven modifiers. It maps elapsed time to mTime in [0, 1], shapes it by the
 * animation type, and removes itself from the node when the duration is over.
 */
public class ModifierInterpolator implements Modifier
{
	public static enum AnimationType 
	{
		LINEAR,
		QUADRATICIN, //slow start then fast stop
		QUADRATICOUT, //fast start then slowly stop
	};
	
	protected float mTime;
	//Time when modifier should become active
	protected long mStartTime;
	//Time how long modifier should be active
	protected long mDuration;
	//Animation type
	protected AnimationType mAnimType;
	
	private ModifierListener mListener;
    
	/**
	 * 
	 * @param animType
	 * @param startTime start time in millis (counted from now)
	 * @param duration duration in millis (counted from start time)
	 */
	public ModifierInterpolator(AnimationType animType, long startTime, long duration)
	{
		long currTime = Core.getTimer().getTimeElapsedMillis();
		// The start time is stored as an absolute timer value. Example: created at 5000 ms with
		// startTime 200 and duration 1000, it runs from 5200 and finishes on the first update after
		// 6200.
		mStartTime = currTime + startTime;
		mDuration = duration;
    	mAnimType = animType;
    	mListener = null;
	}
    
    @Override
	public int start()
    {
    	return 0;
    }
     
    @Override
	public int stop()
    {
    	return 0;
    }
    
    @Override
	public int update(SceneNode node)
    {
    	long currTime = Core.getTimer().getTimeElapsedMillis();
    	// Before the start time the node is left untouched.
    	if(currTime >= mStartTime)//Check if we can update
    	{
    		updateTime();
    		// The last frame is still applied, with mTime clamped to 1.0, before the modifier
    		// removes itself, so the node ends exactly on the target values.
    		onUpdate(node);
    		//Check if we should stop now
    		if((currTime - mStartTime) > mDuration)//animation time finish
    		{
    			//Remove from node and pass to listener if needed
    			node.removeModifier(this);
    			if(mListener != null)
    			{
    				mListener.onFinish();
    			}
    		}
    	}
    	
    	return 0;
    }
    
    public void addListener(ModifierListener listener)
    {
    	// Only one listener is kept, and a later call replaces the earlier one.
    	mListener = listener;
    }
    
    /**
     * Do actual update - should be implemented by derived classes
     * 
     * @param node
     */
    protected void onUpdate(SceneNode node)
    {
    	//Do nothing now, just for children
    }

    /**
     * Update current animation time.
     */
    protected void updateTime()
    {
    	long currTime = Core.getTimer().getTimeElapsedMillis();
    	//Recalc animation time (max time is 1.0f)
    	mTime = (float)(currTime - mStartTime)/(float)mDuration;
    	if(mTime > 1.0f) mTime = 1.0f;
    }
    
    /**
     * Interpolate two values
     * 
     * @param from
     * @param to
     * @return Value between from and to for the current animation time.
     */
    protected float interpolate(float from, float to)
    {
    	//Calc current time
    	float time = calcTime(mTime);
    	// Example: from 10 to 30 at shaped time 0.5 gives 20. At the end the target itself is
    	// given, as float rounding could otherwise leave the node a hair off it.
    	return (time >= 1.0f) ? to : ((to - from)*time + from);
    }
    
    /**
     * Recalc current time accroding to selected animation type
     * 
     * @param time time between 0.0 and 1.0
     * 
     * @return Recalculated time between 0.0 and 1.0
     */
    protected float calcTime(float t)
    {
    	float time = t;
    	switch(mAnimType)
    	{
    		case LINEAR:
    		{
    			time = t;
    		}
    		break;
    		case QUADRATICIN:
    		{
    			// Example: t = 0.5 gives 0.25, still slow at the halfway point.
    			time = t*t;
    		}
    		break;
    		case QUADRATICOUT:
    		{
    			// Example: t = 0.5 gives 0.75, already mostly done at the halfway point.
    			time = t*(2.0f - t);
    		}
    		break;
    		default:
    			time = 0.0f; //Bad animation type, not moving
    	}
    	
    	return time;
    }
}
