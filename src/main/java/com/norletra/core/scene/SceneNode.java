package com.norletra.core.scene;

import android.graphics.Rect;

import com.norletra.core.Debug;

/**
 * Base class for all scene nodes. Each node has updating and rendering
 * methods. Update method should change state of underlying node but not
 * render it. Only rendering method should do rendering. 
 * 
 * Since all Scene Nodes should be changed in selected moment - they have
 * attached special Modifier objects, which are used to update node internals.
 * 
 */
public class SceneNode 
{
	//
	// Constants
	//
	private static final String TAG = "SceneNode";
	/**
	 * Modifier slots are fixed. A slot holds null when free, and removals can leave holes anywhere
	 * in the array.
	 */
	protected static final int MAX_MODIFIERS = 6; //Maxnumber of modifiers we can have
	// Nodes types/ids, used by subclasses to register if needed. Keep here in order
	// to should be sure they are unique
	public static final int NODE_TYPE_UKNOWN = 0;
	public static final int NODE_TYPE_LINE = 1;
	public static final int NODE_TYPE_POINT = 2;
	public static final int NODE_TYPE_CIRCLE = 3;
	public static final int NODE_TYPE_RECT = 4;
	public static final int NODE_TYPE_SPRITE = 5;
	public static final int NODE_TYPE_SPRITE_ANIMATED = 6;
	public static final int NODE_TYPE_TEXT = 7;

	//
	// Protected fields
	//
	//Type of the object (sprite, rect, point etc)
	private int mType;
	//All modifiers which are attached to this node
	protected Modifier[] mModifiers = new Modifier[MAX_MODIFIERS];
	//Coords of the node
	protected Vector3d mCoords;
	//Bounds (in native coords system 0, 0 is top left)
	protected Rect mBounds;
	// All nodes can be hidden and shown by setting boolean flag.
	protected boolean mVisible;
	//Opacity of the node
	protected int mAlpha;
	//How many modifiers added to the node
	protected int mNumOfModifiers;
	//
	// Private fields
	//
	//Callback to notify (finish event)
	private SceneNodeAction mActionCallback;
	protected boolean mFinished;
    // Listener when node finished his work, used for SceneGraph to keep state
    // and filter events
    protected boolean mDone;

	/**
     * Constructor.
     */
    public SceneNode()
    {
    	mCoords = new Vector3d();
    	mType = NODE_TYPE_UKNOWN;
    	mVisible = true;
    	mAlpha = 255;//100%
    	mBounds = new Rect();
    	mNumOfModifiers = 0;
    	mFinished = false;
    	mDone = false;
    }
    
    /**
     * Constructor.
     *
     * @param coords Coordinates of node.
     */
    public SceneNode(Vector3d coords)
    {
    	// Stores the caller's vector itself, so later changes through setCoordsX/Y/Z also change
    	// that object. mNumOfModifiers keeps the Java default of 0.
    	mCoords = coords;
    	mType = NODE_TYPE_UKNOWN;
    	mVisible = true;
    	mAlpha = 255;//100%
    	mBounds = new Rect();
    	mFinished = false; //Not finished by default
    	mDone = false;
    }

    /**
     * Returns type of the node (sprite, rect etc), one of predefined.
     * 
     * @return Type of the node.
     */
    public final int getType()
    {
    	return mType;
    }
    
	public final void done()
	{
		mDone = true;
	}
	
	public final void notDone()
	{
		mDone = false;
	}
	
	public final boolean isDone()
	{
		return mDone;
	}
    
    public final boolean areModifiersActive()
    {
    	return (mNumOfModifiers > 0);
    }
    
    /**
     * Attach new node to the graph. Currently disabled.
     * 
     * @param Node to attach.
     * @return Always 2.
     */
    public int attach(SceneNode node)
    {
    	Debug.inf(TAG, "attach, currently disabled.");
    	return 2;
    }
    
    /**
     * Remove all attached nodes and all nodes subgraphs. Currently disabled.
     * 
     * @return 0 on success
     */
    public final int clear()
    {
    	Debug.inf(TAG, "clear, currently disabled.");
    	return 0;
    }
    
    /**
     * Update node state. It's a final method.
     * 
     * @return 0 on success
     */
    public final int update()
    {
    	if(mNumOfModifiers > 0)
    	{
    		// Every slot is scanned because free slots can sit between used ones. A modifier that
    		// removes itself here just leaves its slot null for the rest of the loop.
    		for(int i = 0; i < MAX_MODIFIERS; i++)
    		{
    			if(mModifiers[i] != null)
    			{
    				mModifiers[i].update(this);
    			}
    		}
    	}
    	
    	// onUpdate runs after all modifiers, so it sees this frame's modified state.
    	return onUpdate();
    }
    
    /**
     * Render node. It's a final method.
     * 
     * @return 0 on success
     */
    public final int render()
    {
    	return onRender();
    }
    
    /**
     * Update state of this node.
     * 
     * @Override this method for realization.
     * 
     * @return 0 on success.
     */
    public int onUpdate()
    {
    	return 0;
    }
    
    /**
     * Rendering node into canvas.
     * 
     * @Override this method for realization.
     * 
     * @return 0 on success, 1 on error.
     */
    public int onRender()
    {
    	return 0;
    }
    
    /**
     * Add new modifier to the list of modifiers of this node.
     * It should be called for an object which should be updated by this modifier.
     * 
     * @param modifier Modifiers to attach to this object.
     * 
     * @return 0 on success, 1 on error (not enough modifiers), 2 if there is bad parameter.
     */
    public int addModifier(Modifier modifier)
    {
    	if(modifier == null)
    	{
    		Debug.err(TAG, "Bad parameter!");
    		return 2;
    	}
    	
    	// The counter, not a scan, guards the capacity. It matches the number of non-null slots as
    	// long as slots are changed only through addModifier and removeModifier.
    	if(mNumOfModifiers < MAX_MODIFIERS)
    	{
	    	for(int i = 0; i < MAX_MODIFIERS; i++)
	    	{
	    		if(mModifiers[i] == null)
	    		{
	    			// Duplicates are not checked. Adding the same modifier twice takes two slots,
	    			// and it then runs twice per update.
	    			mModifiers[i] = modifier;
	    			mNumOfModifiers++;
	    			break;
	    		}
	    	}
    	}
    	else
    	{
    		Debug.err(TAG, "Modifiers pool full!");
    		return 1;
    	}
    	
    	return 0;
    }

    /**
     * Remove selected modifier from the object/node.
     * 
     * @param Modifier to remove.
     * 
     * @return 0 on success, 2 if Bad parameter.
     */
    public int removeModifier(Modifier modifier)
    {
    	if(modifier == null)
    	{
    		Debug.err(TAG, "Bad parameter!");
    		return 2;
    	}
    	
    	for(int i = 0; i < MAX_MODIFIERS; i++)
    	{
    		// Matches by identity and clears only the first matching slot. An unknown modifier
    		// still returns 0 and leaves the count unchanged.
    		if(mModifiers[i] == modifier)
    		{
    			mModifiers[i] = null;
    			mNumOfModifiers--;
    			break;
    		}
    	}
    	
    	return 0;
    }
    
    public final Vector3d getCoords()
    {
    	return mCoords;
    }
    
    public void setCoords(Vector3d newCoords)
    {
    	mCoords = newCoords;
    	//Recalculate bounds for new position
    	calcBounds();
    }
    
    public void setCoordsX(float newCoordX)
    {
    	mCoords.x = newCoordX;
    	//Recalculate bounds for new position
    	calcBounds();
    }
    
    public final float getCoordsX()
    {
    	return mCoords.x;
    }
    
    public void setCoordsY(float newCoordY)
    {
    	mCoords.y = newCoordY;
    	//Recalculate bounds for new position
    	calcBounds();
    }
    
    public final float getCoordsY()
    {
    	return mCoords.y;
    }

    public void setCoordsZ(float newCoordZ)
    {
    	// Bounds are 2D, so z needs no recalculation.
    	mCoords.z = newCoordZ;
    }
    
    public final float getCoordsZ()
    {
    	return mCoords.z;
    }
    
    /**
     * Method should be used ONLY by controllers, since position is absolute.
     * 
     * @param x
     * @param y
     */
    public void setCoordsXY(float x, float y)
    {
    	mCoords.x = x;
    	mCoords.y = y;
    	//Recalculate bounds for new position
    	calcBounds();
    }
    
    public void updateCoords(Vector3d deltaCoords)
    {
    	mCoords.x += deltaCoords.x;
    	mCoords.y += deltaCoords.y;
    	mCoords.z += deltaCoords.z;
    	//Recalculate bounds for new position
    	calcBounds();
    }
    
    public void updateCoordsXY(float deltaX, float deltaY)
    {
    	mCoords.x += deltaX;
    	mCoords.y += deltaY;
    	//Recalculate bounds for new position
    	calcBounds();
    }
    
    public boolean isCollisionPoint(float x, float y)
    {
    	// Edges are inclusive, so a point exactly on the right or bottom edge collides.
    	return (x >= mBounds.left && x <= mBounds.right 
    			&& y >= mBounds.top && y <= mBounds.bottom);
    }
    
    public boolean isCollisionRect(Rect rect)
    {
    	// True when rect and this node's bounds overlap, edges inclusive as for a point.
    	return (rect.left <= mBounds.right && rect.right >= mBounds.left
    			&& rect.top <= mBounds.bottom && rect.bottom >= mBounds.top);
    }

    public final boolean isVisible()
    {
    	return mVisible;
    }
    
    public final void hide()
    {
    	mVisible = false;
    }
    
    public final void show()
    {
    	mVisible = true;
    }

    public final void setVisible(boolean flag)
    {
    	mVisible = flag;
    }

    public void setAlpha(int alpha)
    {
    	mAlpha = alpha;
    }
    
    public final int getAlpha()
    {
    	return mAlpha;
    }
    
    public Rect getBounds()
    {
    	return mBounds;
    }
    
    public void setBounds(Rect rect)
    {
    	mBounds = rect;
    }
    
    public void updateBounds(float deltaX, float deltaY)
    {
    	mBounds.left += (int)deltaX;
    	mBounds.top += (int)deltaY;
    	mBounds.right += (int)deltaX;
    	mBounds.bottom += (int)deltaY;
    }
    
    public int getWidth()
    {
    	return 0;
    }
    
    public int getHeight()
    {
    	return 0;
    }
    
    public Modifier[] getModifiers()
    {
    	// Returns the internal array itself, free slots included as nulls.
    	return mModifiers;
    }
    
    public void setFinish(boolean finish)
    {
    	mFinished = finish;
    	if(mActionCallback != null)
    	{
    		// The callback is notified with 0 whether the flag is being set or cleared.
    		mActionCallback.notify(this, 0);
    	}
    }
    
    public boolean isFinished()
    {
    	return mFinished;
    }
    
    public void setActionCallback(SceneNodeAction action)
    {
    	mActionCallback = action;
    }
    
    
    //
    // Protected methods
    //
    
    /**
     * Set internal type of the node.
     * 
     * @param type
     */
    protected final void setType(int type)
    {
    	mType = type;
    }
        
    /**
     * Calculate bounds of this node based on position coords.
     *
     * @Override this method for realization, we assume that
     * there will be left top, right and bottom coords depend
     * on current position.
     * Since this method can be called a lot of times (in every frame,
     * when position updates) - please make it fast.
     */
    protected void calcBounds()
    {
    	mBounds.left = (int)mCoords.x;
    	mBounds.top = (int)mCoords.y;
    	// In the base class width and height are 0, so the bounds shrink to the single point at
    	// the truncated coordinates.
    	mBounds.right = mBounds.left + getWidth();
    	mBounds.bottom = mBounds.top + getHeight();
    }
}
