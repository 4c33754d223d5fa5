/*
 * Keeps one full-screen background texture at a time, picked at random from a fixed list, and
 * replaces it each time a timer passes a delay. All state is static: init loads the first image
 * and must come before start and update, and term releases whatever textures are held. Before each
 * switch a heap check picks the mode. When there is room for the extra textures, the new image
 * fades in over the old one across several update calls. Otherwise the old image is freed before
 * the new one loads, and the swap is instant.
 */
package com.norletra.magichearts;

import com.norletra.core.BitmapHandler;
import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.TextureManager;
import com.norletra.core.Timer;

public class Background {
	private final static String TAG = Background.class.getSimpleName();
	private static Texture mOldBkg;
	private static Texture mActiveBkg;
	private static boolean mIsSwitching;
	
	private static int mOldAlpha;
	private static int mActiveAlpha;
	
	private static Timer mTimer;
	private static int mDelay;
	private static int mSpeed;
	
	private static int[] mBkgThemes = {
        R.drawable.bkg_0,
    	R.drawable.bkg_1,
    	R.drawable.bkg_2,
    	R.drawable.bkg_3,
    	R.drawable.bkg_4,
    	R.drawable.bkg_5
	};
	
	private static int mActiveId;
	private static int mOldId;
	/**
	 * Counts released textures; every fifth one triggers an extra garbage collection.
	 */
	private static int mGCCounter;
	
    private static long mMemMaxHeapSize;
    private static long mMemTotalSize;
    private static long mMemFreeSize;
    private static long mBitmapSize;
    private static boolean mAnimation = false;
	
	public static void init(int delay, int speed) {
		mDelay = delay;
		mTimer = new Timer();
		mOldAlpha = 0;
		mActiveAlpha = 255;
		mSpeed = speed;
		mOldBkg = null;
		mIsSwitching = false;
		mActiveId = -1;
		mOldId = -1;
		mGCCounter = 0;
		
		Debug.inf(TAG, "Loading background");
		
		Runtime.getRuntime().gc();
		
		// The first background is index 3 or 5, chosen by a coin flip.
		mActiveId = (Core.getRandom().nextBoolean()) ? 3 : 5;
		mActiveBkg = load(mActiveId);

		Runtime.getRuntime().gc();
		
		initMemoryInfo();
	}
	
	public static void term() {
		Debug.inf(TAG, "Removing backgrounds");
		// The TextureManager is already terminated here, so the textures are only released.
		if (mOldBkg != null) mOldBkg.release();
		if (mActiveBkg != null) mActiveBkg.release();
		mOldBkg = null;
		mActiveBkg = null;
	}
	
	public static void start() {
		mTimer.start();
	}
	
	public static void stop() {
		mTimer.stop();
	}
	
	public static void pause() {
		mTimer.pause();
	}
	
	public static void resume() {
		mTimer.resume();
	}
	
	public static void update() {
		//if not switching, just measure
		if (!mIsSwitching) {
			mTimer.update();
			
			//if delay expired, start switching backgrounds
			if (mTimer.getTimeElapsedMillis() > mDelay) {
	            initMemoryInfo();
				switchBkgs();
			}
		}
		else {
		    // During a fade the two alphas always sum to 255, so both limits are reached on the
		    // same call; e.g. a speed of 15 reaches 255 after 17 updates. The second clearOld does
		    // nothing then, because the first has already nulled the old texture.
		    if (mAnimation) {
		        //otherwise show fading animation
    			mActiveAlpha += mSpeed;
    			if (mActiveAlpha >= 255) {
    				clearOld();
    				mActiveAlpha = 255;
    				mIsSwitching = false;
    				//timer enable
    				mTimer.stop();
    				mTimer.start();
    			}
    			mOldAlpha -= mSpeed;
    			if (mOldAlpha <= 0) {
    				mOldAlpha = 0;
    				clearOld();
    			}
		    }
		}
	}
	
	public static void render() {
	    if (mIsSwitching) {
	        // Clearing to black stops earlier frames from showing through while both textures are
	        // partly transparent; the old texture is drawn last, so it fades out on top of the new
	        // one.
	        Renderer.clearScreen(0xFF000000);
	    }
		
	    if (mActiveBkg != null) {
	        Renderer.setAlpha(mActiveAlpha);
	        Renderer.drawTexture(mActiveBkg, 0, 0);
	    }
		if (mOldBkg != null) {
		    Renderer.setAlpha(mOldAlpha);
			Renderer.drawTexture(mOldBkg, 0, 0);
		}
			
	}

	public static void setDelay(int delay) {
		mDelay = delay;
	}
	
	public static int getDelay() {
		return mDelay;
	}
	
	public static void setSpeed(int speed) {
		mSpeed = speed;
	}
	
	public static int getSpeed() {
		return mSpeed;
	}
	
	private static void switchBkgs() {
	    // The animated path keeps both textures alive and restarts the timer only when the fade
	    // ends. The static path releases the old texture before loading the next one, so the two
	    // are never held together, and it restarts the timer at once.
	    if (mAnimation) {
            System.gc();
            Runtime.getRuntime().gc();
            mIsSwitching = true;
            mOldBkg = mActiveBkg;
            int id = getNextId();
            if (id != -1) {
                mActiveBkg = load(id);
            }
            mActiveAlpha = 0;
            mOldAlpha = 255;
	    }
	    else {
	        mIsSwitching = false;
	        mOldBkg = mActiveBkg;
	        mActiveBkg = null;
	        clearOld();
	        
            int id = getNextId();
            if (id != -1) {
                mActiveBkg = load(id);
            }
            System.gc();
            Runtime.getRuntime().gc();
            mTimer.stop();
            mTimer.start();
	    }
	}
	
	private static Texture load(int index) {
	    Texture texture;
		// Loads the raw image, scales it to the screen size, then unregisters and releases the raw
		// copy so only the scaled texture is kept; an out-of-range index is logged and returns
		// null.
		if (index < mBkgThemes.length && index >= 0) {
			//try to load background
			Texture tmp = TextureManager.loadRaw(mBkgThemes[index]);
			//try to scale it
			texture = tmp.scaleToTexture(Renderer.getWidth(),
					Renderer.getHeight());
			TextureManager.removeHandler(tmp.getHandler());
			tmp.release();
			System.gc();
			Runtime.getRuntime().gc();
		}
		else {
		    texture = null;
			Debug.inf(TAG, "Wrong parameter: " + index);
		}
		return texture;
	}
	
	private static int getNextId() {
		mOldId = mActiveId;
		// Draws random indices until one differs from the current index, so the same image never
		// shows twice in a row; the loop can only end if the list has at least two entries.
		while (mActiveId == mOldId) {
			mActiveId = Core.getRandom().nextInt(mBkgThemes.length);
		}
		return mActiveId;
	}
	
	private static void clearOld() {
		if (mOldBkg != null) {
			System.gc();
			Runtime.getRuntime().gc();
			// The handler is read before release and is removed from the texture manager right
			// after.
			BitmapHandler bmpHandler = mOldBkg.getHandler();
			mOldBkg.release();
			TextureManager.removeHandler(bmpHandler);
            
			mOldBkg = null;
			
			++mGCCounter;
			if (mGCCounter >= 5) {
				System.gc();
				Runtime.getRuntime().gc();
				mGCCounter = 0;
			}
		}		
	}
	
    /**
     * Get amount of used memory, in bytes.
     * 
     * @return Amount of used memory in bytes.
     */
    public static long getUsedMemorySize() {
        // Stays -1 if querying the runtime throws.
        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }
	
	protected static void initMemoryInfo() {
	    try{     
	        Runtime info = Runtime.getRuntime();     
	        mMemMaxHeapSize = info.maxMemory();     
	        mMemTotalSize = info.totalMemory();     
	        mMemFreeSize = info.freeMemory();     
	        // Assumes 4 bytes per pixel; e.g. 800x480 gives 1,536,000 bytes, so animation needs
	        // more than 4,608,000 bytes between the heap's maximum and the memory already in use.
	        mBitmapSize = Renderer.getWidth() * Renderer.getHeight() * 4;
	        Debug.inf(TAG, "---- max VM heap size: " + mMemMaxHeapSize);
            Debug.inf(TAG, "---- free memory size: " + mMemFreeSize);
            Debug.inf(TAG, "---- total memory size: " + mMemTotalSize);
            Debug.inf(TAG, "---- screen bitmap size: " + mBitmapSize);
            //animate only if three screen-sized bitmaps fit into the remaining heap
            if (3 * mBitmapSize >= mMemMaxHeapSize - (mMemTotalSize - mMemFreeSize)) {
                Debug.inf("----", "---- going to use static backgrond switching");
                mAnimation = false;
            }
            else {
                mAnimation = true;
                Debug.inf(TAG, "---- going to use dynamic backgrond switching");
            }
	    } 
	    catch (Exception e) {   
	        e.printStackTrace();
	    }
	} 
}
