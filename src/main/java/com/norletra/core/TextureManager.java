package com.norletra.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Static class to provide texture loading and disposing.
 * 
 *
 */
public class TextureManager 
{
	/**
	 * Textures from load and loadNoScale are cached by resource id and shared. Every caller asking
	 * for the same id gets the same Texture object, so scaling it changes it for all of them.
	 */
	private static final String TAG = TextureManager.class.getSimpleName();
	private static final String mName = "TextureManager";
	// Pool of all loaded bitmaps, WARN: handlers are not deleted here
	// until reference count reach 0.
	private static ArrayList<BitmapHandler> mBitmapPool;
	// Pool of all loaded resources, resource id as an key
	private static HashMap<Integer, Texture> mTexturesPool;

    /**
     * Initializes the class.
     * 
     * @return 0 is OK, 1 on error.
     */
    public static int init()
    {
    	// init must run before any other method, because both pools are created only here.
    	mTexturesPool = new HashMap<Integer, Texture>();
    	mBitmapPool = new ArrayList<BitmapHandler>();
    	
    	Debug.inf(TAG, mName + " " + " initialized");
    	
    	return 0;
    }

    /**
     * Terminates the class.
     * 
     * @return 0 is OK, 1 on error.
     */
    public static int term()
    {
    	//Clear textures pool
    	mTexturesPool.clear();
    	mTexturesPool = null;
    	//Clear handlers pool
    	mBitmapPool.clear();
    	mBitmapPool = null;
    	Debug.inf(TAG, mName + " terminated");
    	
    	return 0;
    }
    
    /**
     * Add new bitmap handler to the pool, unless it is already there.
     * 
     * @param BitmapHandler to add to a pool.
     */
    public static void addHandler(BitmapHandler handler)
    {
    	// Null handlers are ignored. A handler already in the pool is not added twice, only warned
    	// about.
    	if(handler != null)
    	{
	    	if(mBitmapPool.contains(handler))
	    	{
	    		Debug.warn(TAG, "Trying to add already existing handler!");
	    	}
	    	else
	    	{
	    		mBitmapPool.add(handler);
	    	}
    	}
    }
    
    /**
     * Remove bitmap handler from the pool (must have refCount == 0).
     * 
     * @param BitmapHandler to remove from a pool.
     */
    public static void removeHandler(BitmapHandler handler)
    {
    	if(handler != null)
    	{
    		// A handler still referenced stays in the pool, and the call does nothing.
    		if(handler.getRefCount() == 0)
    		{
    			mBitmapPool.remove(handler);
    		}
    	}
    }
    
    /**
     * Load texture. Return complete texture after loading.
     * 
     * @param resId resource id to load.
     * @return Loaded Texture or null in case of any error.
     */
    public static Texture load(int resId)
    {	
    	// load and loadNoScale share one cache. Whichever runs first for an id decides whether the
    	// cached texture is scaled, and the other just returns that one.
    	Texture t = mTexturesPool.get(resId);
    	if(t == null)
    	{
    		Bitmap  b = UnscaledBitmapLoader.loadFromResource(Core.getContext().getResources(), resId, null);
    		if(b != null)
    		{
				// A new handler is not allocated here, only cache hits are. The initial count
				// comes from the handler itself.
				BitmapHandler h = new BitmapHandler(b);
				addHandler(h);
				t = new Texture(h);
				//Rescale if needed
				if(Core.getBitmapScale() != 1.0f)
				{
					// Sizes are truncated. Example: at bitmap scale 1.5, a 100x33 texture becomes
					// 150x49 (49.5 -> 49).
					int destWidth = (int)(t.getWidth()*Core.getBitmapScale());
					int destHeight = (int)(t.getHeight()*Core.getBitmapScale()); 
   					Debug.inf(TAG, "Going to scale (" + Core.getScale() + ") loaded texture from " 
   							+ t.getWidth() + "x" + t.getHeight() + " to " + destWidth + "x" + destHeight);
					t.scale(destWidth, destHeight);
				}
				mTexturesPool.put(resId, t);
    		}
    	}
    	else
    	{
    		Debug.inf(TAG, "Texture read from cache");
    		//Increase refcount before returning
    		t.getHandler().allocate();
    	}
    	
    	return t;
    }
 
    /**
     * Load texture (without rescale). Return complete texture after loading.
     * 
     * @param resId resource id to load.
     * @return Loaded Texture or null in case of any error.
     */
    public static Texture loadNoScale(int resId)
    {
    	Texture t = mTexturesPool.get(resId);
    	if(t == null)
    	{
			Bitmap bmp = UnscaledBitmapLoader.loadFromResource(Core.getContext().getResources(), resId, null);
    		if(bmp != null)
    		{
				BitmapHandler h = new BitmapHandler(bmp);
				addHandler(h);
				t = new Texture(h);
				mTexturesPool.put(resId, t);
    		}
    	}
    	else
    	{
    		//Increase refcount before returning
    		t.getHandler().allocate();
    	}
    	
    	return t;    	
    }
    
    /**
     * Load texture without caching it in the textures pool and without rescale.
     * 
     * @param resId resource id to load.
     * @return Loaded Texture or null in case of any error.
     */
    public static Texture loadRaw(int resId)
    {
    	// Not cached. Every call decodes the resource again and returns a separate Texture. Its
    	// handler is still tracked in the bitmap pool, but gc never sees it.
    	Bitmap bmp = null;
    	Resources res = Core.getContext().getResources();
    	bmp = UnscaledBitmapLoader.loadFromResource(res, resId, null);
    	BitmapHandler h = null;
    	Texture t = null;
    	if(bmp != null)
    	{
			h = new BitmapHandler(bmp);
			addHandler(h);
			t = new Texture(h);
    	}
    	
    	return t;
    }
    
    /**
     * Perform garbage collection.
     *
     */
    public static void gc()
    {
    	Debug.inf(TAG, "================ TextureManager, GC");
    	// Keys are gathered first and removed in a second pass, because removing from the HashMap
    	// while iterating its entry set would throw ConcurrentModificationException.
    	Vector<Integer> obsoleteIds = new Vector<Integer>();//Obsolete texture keys
    	Iterator<Map.Entry<Integer,Texture>> it = mTexturesPool.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Integer,Texture> el = it.next();
			Integer txKey = el.getKey();
			Texture txtr = el.getValue();
			//Check there is any reference to this texture
			//in case of 0 - it should return true
			if(txtr.isObsolete())
			{
				obsoleteIds.add(txKey);
			}
		}
		//Now release all obsolete textures
		Enumeration<Integer> ids = obsoleteIds.elements();
		while(ids.hasMoreElements())
		{
			Integer elKey = ids.nextElement();
			Texture texVal = mTexturesPool.get(elKey);
	    	Debug.inf(TAG, "Removing texture: " + texVal.getId());
			//Release from memory
			texVal.getHandler().deallocate();
			//Remove from pool
			mTexturesPool.remove(elKey);
		}
    }
    
    /**
     * Returns name of the class.
     * 
     * @return Name of the class.
     */
    public static String getName()
    {
        return mName;
    }
}
