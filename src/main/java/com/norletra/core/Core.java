/*
 * Runs the game engine as static state, with a lifecycle API (init, resume, pause, term) driven by
 * the hosting activity and its surface callbacks, plus one CoreThread that loops over input,
 * update and render. Each frame drains queued input into the top GameState, then updates the
 * timers, the background, the scenes and the top state. It then draws the background, the scenes
 * and every stacked state onto a locked canvas. mLock serialises the frame against key callbacks,
 * lifecycle teardown and stack access, while the input queue has its own mutex. Requests to the
 * activity (quit, ads, dialogs, help) go out as messages through the context cast to CoreActivity.
 */
package com.norletra.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.norletra.core.scene.SceneManager;
import com.norletra.core.scene.SceneNode;

import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

public class Core {
	
	// Application info
	private final static String mHomepageUrl	= "http://developer-homepage.example";
	/**
	 * Must be a CoreActivity, because sendMessage, showHelp and screenChanged cast it to one.
	 */
	private static Context mContext				= null;
	private static SurfaceHolder mSurface		= null;
	/**
	 * Set by screenCreated and screenChanged and cleared by screenDestroyed; while it is false the
	 * thread idles and update/render do nothing.
	 */
	private static boolean mScreenExists		= false;
	/**
	 * Recreated by startThread after stopThread nulls it, since a Java Thread can be started only
	 * once.
	 */
	private static CoreThread mCoreThread		= null; 
	// Core states info
	private static int mState;
	private enum eState {STATE_UNINITIALIZED, STATE_INITIALIZED};
	/**
	 * Guards the frame loop, the game state stack and lifecycle changes; exposed through
	 * getLock().
	 */
	protected static Object mLock				= new Object();
    // Game states
	private static Stack<GameState> mGameStatesStack = null;
	/**
	 * True from init until the first screenChanged, which calls the activity's ready(); until then
	 * resume() does nothing.
	 */
	private static boolean mFirstStart = false; 
    private static final int INPUT_QUEUE_SIZE = 30;
    /**
     * Holds at most 30 pending events; feedInput's put waits while the queue is full.
     */
    private static ArrayBlockingQueue<InputEvent> mInputQueue = new ArrayBlockingQueue<InputEvent>(INPUT_QUEUE_SIZE);
    private static Object inputQueueMutex = new Object(); 
    // Misc
    private static boolean mAdsEnabled = true;
	private static Timer mTimer;
	private static Random mRandom = null;
	/**
	 * Milliseconds per frame, kept equal to 1000 / mMaxFps by setMaxFps, so 25 fps gives 40 ms.
	 */
	private static int mFramePeriod = 40;
	private static int mMaxFps = 25;
    private static boolean mDlgVisible = false;
    // Options
    protected static boolean mFpsVisible;
    /**
     * When false, frames that overrun are never made up with extra updates.
     */
    protected static boolean mSkipFrames;
    private static Point mFpsPosition;
    private static boolean mVibrationEnabled;
    private static boolean mDoubleTapEnabled;
	// Background
	private static SceneNode mBackground;
    
    private static final String TAG = Core.class.getSimpleName();
	
	
	private static class CoreThread extends Thread {
		
		/**
		 * volatile so that setRunning(false) from another thread ends the loop at its next check.
		 */
		private volatile boolean mRunning = false;
		/**
		 * Upper bound on the extra catch-up updates after one overrunning frame.
		 */
		private static final int MAX_FRAME_SKIPS = 5;
		
		public CoreThread() {}
		
		@Override
		public void run() {
			int sleep_time, framesSkipped;
			long timeDiff, beginTime;
			int skippedFrames;

			Fps.init();
			
			while (mRunning) {
				
				beginTime = System.currentTimeMillis();
				framesSkipped = 0;
				
				// Until the surface exists, polls every 20 ms without holding the lock.
				if (!mScreenExists) {
					try {
						Debug.warn(TAG, "Screen doesn't exist, waiting..");
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				// Equal to update/render
				synchronized (mLock) {
					// Input, update and render run as one unit under mLock, so lifecycle calls and
					// key callbacks never see a half-done frame.
					processInputEvent();
					update();
					if (mSurface == null) {
						Debug.warn(TAG, "Surface not yet initialized..");
						continue;
					}
					// While the surface is invalid drawing is skipped, but input and update still
					// ran for this frame.
					if (mSurface.getSurface().isValid()) {
						Canvas c = null;
						try {
							// lockCanvas may return null; the finally block posts the canvas even
							// if render throws, and clears the Renderer's canvas so nothing draws
							// outside a frame.
							c = mSurface.lockCanvas();
							if (c != null) {
								Renderer.setCanvas(c);
								render();
							}
						}
						finally {
							if (c != null) {
								mSurface.unlockCanvasAndPost(c);
							}
							Renderer.setCanvas(null);
						}
					}
				}
				
				// Delay timing for max getFps().
				timeDiff = System.currentTimeMillis() - beginTime;
				// Time left in this frame, e.g. a 40 ms period and a 15 ms frame give 25 ms of
				// sleep; an overrun sleeps 2 ms so the thread still yields, and keeps its negative
				// time for the catch-up below.
				sleep_time = (int)(getFramePeriod() - timeDiff);
				
				// A frame that takes exactly one period skips the sleep.
				if (sleep_time != 0) {
					try { 
						Thread.sleep(Math.max(sleep_time, 2));
					}
					catch (InterruptedException ex) {}
				}
				
				// If we need to, force updates to maintain getFps()
				synchronized (mLock) {
					// Catch-up runs only when more than three periods were overrun and skipping is
					// on. With period 40, sleep_time -130 counts 4 (-90, -50, -10, 30), so four
					// extra updates run without rendering; -100 counts 3, so none run.
					if ((skippedFrames = getSkippedFrames(sleep_time, MAX_FRAME_SKIPS)) > 3 && mSkipFrames) {
						while ((sleep_time < 0) && (framesSkipped < MAX_FRAME_SKIPS)) {
							update();
							sleep_time += getFramePeriod();
							framesSkipped ++;
						}
					}
				}
				// Skipped frames are added to the FPS stats only while the counter is shown.
				if (mFpsVisible) {
					Fps.mFramesSkippedPerStatCycle += framesSkipped;
					Fps.updateStats();
				}
		    	
			} // while(mRunning)
		}
		
		
		/**
		 * Counts the frame periods needed to lift a negative sleep time to zero or above, capped
		 * by MAX_FRAME_SKIPS; a non-negative input gives 0.
		 */
		protected int getSkippedFrames(int sleepTime, int maxFrameSkips)
		{
			int frameSkips = 0;
			int remainingSleepTime = sleepTime;

			while ((remainingSleepTime < 0) && (frameSkips < MAX_FRAME_SKIPS)) {
				remainingSleepTime += getFramePeriod();
				frameSkips ++;
			}
			
			return frameSkips;
		}
		
		
		public void setRunning(boolean run) {
			mRunning = run;
		}
		
		public boolean isRunning() {
			return mRunning;
		}
	}
	
	/**
	 * Only resets the state; every other member is static and set up by init().
	 */
	public Core() {
		mState = eState.STATE_UNINITIALIZED.ordinal();
		Debug.inf(TAG, "Core()");
	}


	/**
	 * Returns 0 without doing anything when already initialized, 2 for a null context, or the
	 * first nonzero code from a subsystem init. On any failure mState stays uninitialized.
	 */
	public static int init(SurfaceHolder surface, Context context){
    	int rv = 0;
    	
    	if (mState != eState.STATE_UNINITIALIZED.ordinal()) {
    		Debug.err(TAG, "Core not terminated!");
    		return rv;
    	}
    	
		Debug.inf(TAG, "init()");
		
    	if (context == null) {
    		Debug.err(TAG, "Bad parameters!");
    		return 2;
    	}
    	
    	synchronized (mLock) {
    		
    		mRandom = new Random();
    		
    		// Create the lists and timers..
    		mTimer = new Timer();
    		mGameStatesStack = new Stack<GameState>();

	    	// Setup options
	    	mFpsVisible = false;
	    	mSkipFrames = true;
	    	mFpsPosition = new Point(200, 200);
	    	mBackground = null;
	    	mVibrationEnabled = true;
	    	mDoubleTapEnabled = false;
	    	
	    	mSurface = surface;
	    	mContext = context;

	    	// Each subsystem init must return 0; a nonzero code goes straight back to the caller.
	    	rv = TimerManager.init();
	    	if (rv != 0) {
	    		Debug.err(TAG, "Problem with initializing the TimerManager");
	    		return rv;
	    	}

	    	rv = SceneManager.init();
	    	if (rv != 0) {
	    		Debug.err(TAG, "Problem with initializing the SceneManager");
	    		return rv;
	    	}
	    	
	    	rv = TextureManager.init();
	    	if (rv != 0) {
	    		Debug.err(TAG, "Problem with initializing the TextureManager");
	    		return rv;
	    	}
	    	
	    	rv = Renderer.init();
	    	if (rv != 0) {
	    		Debug.err(TAG, "Problem with initializing the Renderer");
	    		return rv;
	    	}
	    	
	    	rv = SoundManager.init(mContext);
	    	if (rv != 0) {
	    		Debug.err(TAG, "Problem with initializing the SoundManager");
	    		return rv;
	    	}
	    	
	    	setFpsPosition(200, 200);
	    	
	    	// Makes the next resume() a no-op and lets screenChanged call the activity's ready()
	    	// once.
	    	mFirstStart = true;
    	}

    	mState = eState.STATE_INITIALIZED.ordinal();
		return rv;
    }
    
    
    /**
     * Returns 0 when not initialized. The thread is stopped before mLock is taken, so no frame is
     * in progress. Every manager is then terminated even if an earlier one fails, and only the
     * Renderer's code is returned.
     */
    public static int term() {
    	// Core is uninitialized or shutdown is currently in progress
    	if (mState != eState.STATE_INITIALIZED.ordinal()) {
    		Debug.err(TAG, "Core not initialized (or already terminated)!");
    		// Not a critical error, it's possible this got called intentionally.
    		return 0;
    	}
    	
		Debug.inf(TAG, "term()");

		// Stop the thread.
		int rv = stopThread();
		if (rv != 0) {
			Debug.err(TAG, "Problem with stopping the core thread!");
			return rv;
		}
		
    	synchronized (mLock) {
        	// Game states
    		rv = removeGameStates();
    		if (rv != 0) {
    			Debug.err(TAG, "Problem with removing the game states!");
    		}
    		// Drops any states left behind when removeGameStates stopped early on a failing
    		// term().
    		mGameStatesStack.clear();
    		
        	rv = TimerManager.term();
        	if (rv != 0) {
        		Debug.err(TAG, "Problem with terminating the TimerManager");
        	}
        	rv = SoundManager.term();
        	if (rv != 0) {
        		Debug.err(TAG, "Problem with terminating the SoundManager");
        	}
        	rv = SceneManager.term();
        	if (rv != 0) {
        		Debug.err(TAG, "Problem with terminating the SceneManager");
        	}
        	rv = TextureManager.term();
        	if (rv != 0) {
        		Debug.err(TAG, "Problem with terminating the TextureManager");
        	}
        	rv = Renderer.term();
        	if (rv != 0) {
        		Debug.err(TAG, "Problem with terminating the Renderer");
        	}		
    	}
		
    	// Set the state as uninitialized.
		mState = eState.STATE_UNINITIALIZED.ordinal();
		
		// Prevent referencing dead objects.
		mSurface = null;
    	
		return rv;
	}
    

    /**
     * Stops the thread first, then pauses the timer, the music and the top game state under the
     * lock; the thread stays stopped until resume().
     */
    public static int pause() {
		// Stop the thread.
    	Debug.inf(TAG, "pause()");
    	int rv = stopThread();
		if (rv != 0) {
			Debug.err(TAG, "Problem with stopping the core thread!");
			return rv;
		}
		
		synchronized (mLock) {
			rv = 0;
	    	mTimer.pause();
	    	SoundManager.pauseMusic();
			if (!mGameStatesStack.isEmpty()) {
	    		rv = mGameStatesStack.peek().pause();
	    		if (rv != 0) {
	    			Debug.err(TAG, "Problem with pausing the game state!");
	    			return rv;
	    		}
			}
		}
		
		return rv;
    }
    
    
    /**
     * On the first call after init this only logs and returns 0, since screenCreated starts the
     * thread. Later calls resume the timer, the music and the top state, then restart the thread.
     */
    public static int resume() {
		int rv;
		
		// Unpause the game.
    	Debug.inf(TAG, "resume()");
    	
    	// The initial resume after a cold start is skipped.
    	if (mFirstStart) {
        	Debug.inf(TAG, "Running for the first time, after Activity.OnCreate.");
        	rv = 0;
    	}
    	else {
			synchronized (mLock) {
				rv = 0;
		    	mTimer.resume();
		    	SoundManager.resumeMusic();
				if (!mGameStatesStack.isEmpty()) {
		    		rv = mGameStatesStack.peek().resume();
		    		if (rv != 0) {
		    			Debug.err(TAG, "Problem with pausing the game state!");
		    			return rv;
		    		}
				}
			}
			
			// Start thread again. 
			rv = startThread();
			if (rv != 0) {
				Debug.err(TAG, "Problem with running the core thread!");
				return rv;
			}
    	}

		return rv;
    }
    
    
    public static void setContext(Context context) {
    	mContext = context;
    }
	
    
    public static Random getRandom() {
    	return mRandom;
    }


    /**
     * Returns a value in [min, max), so 3 and 7 give 3 to 6. max must exceed min or Random.nextInt
     * throws, and init() must have created mRandom.
     */
    public static int getNextInt(int min, int max) {
    	return mRandom.nextInt(max - min) + min;
    }
    
    
    /**
     * Runs on the core thread with mLock held. The timer advances every frame, but timers,
     * background, scenes and state advance only while a game state exists. Any nonzero code ends
     * the update early.
     */
    protected static int update()
    {	
    	int rv = 0;
    	
    	if (mScreenExists) {
	    	// Update the timer
	    	mTimer.update();
	    	
	    	if (!mGameStatesStack.isEmpty()) {
	    		GameState currentState = mGameStatesStack.peek();
		    	
		    	// Update the time managers
		    	rv = TimerManager.updateAll();
		    	if (rv != 0) {
		    		Debug.err(TAG, "Problem with updating timers!");
		    		return rv;
		    	}
		    	
		    	updateBackground();
		    	
		    	// Update the scene manager..
		    	rv = SceneManager.update();
		    	if (rv != 0) {
		    		Debug.err(TAG, "Problem with updating the scenes!");
		    		return rv;
		    	}
		    	
		    	// Update the current game state..
		    	rv = currentState.update();
		    	if (rv != 0) {
		    		Debug.err(TAG, "Problem with updating the state!");
		    		return rv;
		    	}
		    	// Get the current state - it may have changed.
		    	currentState = mGameStatesStack.peek();
	    	}
    	}
    	
    	return rv;
    }
    
    
    // Assumes the lock is already obtained within the calling thread. 
    protected static int render() {
    	int rv = 0;
    	
    	if (mScreenExists) {
    		if (Renderer.getCanvas() == null) {
    			Debug.err(TAG, "Canvas already destroyed 1?!");
    			return rv;
    		}
    		else {
        		renderBackground();
        		
        		// Render the scene manager..
        		rv = SceneManager.render();
        		if (rv != 0) {
        			Debug.err(TAG, "Problem with rendering the scenes!");
        			return rv;
        		}
        		
            	// Render all the game states on the stack.
        		int size = mGameStatesStack.size();
        		for (int i = 0; i < size; i ++) {
        			mGameStatesStack.get(i).render();
        		}
        		
        		// Render FPS
        		if (mFpsVisible) {
        			renderFps();
        		}
    		}
    	}
    	
    	return rv;
    }
    
    
    /**
     * Terminates and drops every state, then pushes and initializes the new one. Returns 2 for
     * null, the first failing term() code, or the new state's init() code. The new state stays
     * pushed even if its init fails.
     */
    public static int changeState(GameState gameState) {
    	Debug.inf(TAG, "changeState()");

    	int rv = 0;
    	
    	if (gameState == null) {
    		Debug.err(TAG, "Bad parameter!");
    		rv = 2;
    		return rv;
    	}

    	// Clear the current game state(s).
		rv = removeGameStates();
		if (rv != 0) {
			Debug.err(TAG, "Problem with removing the obsolete game states!");
			return rv;
		}
		Debug.inf(TAG, "Stack size: " + mGameStatesStack.size());
		
		// Push the new state as a current one.
		mGameStatesStack.push(gameState);
		rv = mGameStatesStack.peek().init();
		if (rv != 0) {
			Debug.err(TAG, "Problem with initializing the game state!");
		}
		
    	return rv;
    }
    
        
    /**
     * Pauses the current top, then pushes and initializes the new one; if the pause fails, nothing
     * is pushed.
     */
    public static int pushState(GameState gameState) {
    	Debug.inf(TAG, "pushState()");
    	int rv = 0;
    	
    	if (gameState == null) {
    		Debug.err(TAG, "Bad parameter!");
    		rv = 2;
    		return rv;
    	}

    	// Pause the current state.
    	if (!mGameStatesStack.isEmpty()) {
    		rv = mGameStatesStack.peek().pause();
    		if (rv != 0) {
    			Debug.err(TAG, "Problem with pausing the game state!");
    			return rv;
    		}
    	}
    	
    	// Push the new state as a current one.
    	mGameStatesStack.push(gameState);
    	rv = mGameStatesStack.peek().init();
    	if (rv != 0) {
    		Debug.err(TAG, "Problem with initializing the game state!");
    	}
    	
    	return rv;
    }
    

    /**
     * Terminates and pops the top, then resumes the one below. If term() fails, the state stays on
     * the stack and nothing is resumed; an empty stack returns 0.
     */
    public static int popState() {
    	Debug.inf(TAG, "popState()");
    	int rv = 0;
		
		if (!mGameStatesStack.isEmpty()) {
			// Clear the current game state.
			rv = mGameStatesStack.peek().term();
			if (rv != 0) {
				Debug.err(TAG, "Problem with terminating the game stae!");
				return rv;
			}
			
			mGameStatesStack.pop();
		}

		if (!mGameStatesStack.isEmpty()) {
			rv = mGameStatesStack.peek().resume();
			if (rv != 0) {
				Debug.err(TAG, "Problem with resuming the game state!");
				return rv;
			}
		}
    	return rv;
    }
    
    
    /**
     * Runs under mLock so the handler never overlaps a frame; returns false when no state exists.
     */
    public static boolean keyDown(int keyCode, KeyEvent msg) {
    	Debug.inf("----------", "=============== onKeyDown");
    	synchronized (mLock) {
    		Debug.inf("----------", "=============== onKeyDown lock");
        	boolean rv = false;
        	if (!mGameStatesStack.isEmpty()) {
        		rv = mGameStatesStack.peek().onKeyDown(keyCode, msg);
        	}
        	return rv;
    	}
    }
    
    
    public static boolean keyUp(int keyCode, KeyEvent msg) {
    	Debug.inf("----------", "=============== onKeyUp");
    	synchronized (mLock) {
    		Debug.inf("----------", "=============== onKeyUp lock");
        	boolean rv = false;
        	if (!mGameStatesStack.isEmpty())
        		rv = mGameStatesStack.peek().onKeyUp(keyCode, msg);
        	return rv;
    	}
    }
    
    
    /**
     * Events wait in the queue until processInputEvent drains them at the start of the next frame.
     */
    public static void feedInput(InputEvent input) {   
    	synchronized (inputQueueMutex) {
			try {
				mInputQueue.put(input);
			} catch (InterruptedException e) {
				Debug.err(TAG, e.getMessage());
			}
		}
    }
    
    
    /**
     * Empties the queue into the top state by event type. With no state, peek throws
     * EmptyStackException and the event is dropped. Each event goes back to its pool after
     * handling, so handlers must not keep it.
     */
    public static void processInputEvent() {
    	synchronized (inputQueueMutex) {
    		ArrayBlockingQueue<InputEvent> inputQueue = mInputQueue;
    		while (!inputQueue.isEmpty()) {
				try {
					InputEvent input = inputQueue.take();			
					try {
						GameState state = mGameStatesStack.peek();
						if (input.getType() == InputEvent.EVENT_TYPE_TOUCH)
							state.onTouchEvent(input);
						else if (input.getType() == InputEvent.EVENT_TYPE_KEY)
							state.onKeyEvent(input);
					} catch (EmptyStackException e) {
					}
					input.returnToPool();
				} catch (InterruptedException e) {
					Debug.err(TAG, e.getMessage());
				}
			}
    	}
    }
    
    
    /**
     * Only asks the activity to quit by message; the core itself is not terminated here.
     */
    public static void quit() {
    	Debug.inf(TAG, "QUIT!");
    	sendMessage(CoreActivity.DEF_MSG_QUIT, null);
    }
	
	
	public static void focusChanged(boolean hasWindowFocus) {
	}
	
	
	public static Context getContext() {
		return mContext;
	}
	
	
	public static Timer getTimer() {
		return mTimer;
	}
	
	
	/**
	 * Both ad calls are ignored while ads are disabled.
	 */
	public static void showAd() {
		if (mAdsEnabled) {
			sendMessage(CoreActivity.DEF_MSG_SHOW_AD, null);
		}
	}


	public static void hideAd() {
		if (mAdsEnabled) {
			sendMessage(CoreActivity.DEF_MSG_HIDE_AD, null);
		}
	}
	
	
	/**
	 * Unlike sendMessage, sets only obj, leaving what at its default of 0.
	 */
	public static void showHelp() {
		CoreActivity act = (CoreActivity)mContext;
		Message msg = new Message();
		msg.obj = "showHelp";
		act.sendMessage(msg);
		}


	public static void sendMessage(String strMsg) {
		CoreActivity act = (CoreActivity) mContext;
		Message msg = Message.obtain();
		msg.obj = strMsg;
		act.sendMessage(msg);
	}


	/**
	 * Posts msgId and data to the activity; if mContext is not a CoreActivity, the cast throws
	 * ClassCastException.
	 */
	public static void sendMessage(int msgId, Object data) {
		CoreActivity act = (CoreActivity) mContext;
		Message msg = Message.obtain();
		msg.what = msgId;
		msg.obj = data;
		act.sendMessage(msg);
	}
	
	
	/**
	 * Space reserved for ads: 50 scaled by the renderer factor, so scale 1.5 gives 75, or 0 when
	 * ads are disabled.
	 */
	public static int getAdHeight() {
		return (mAdsEnabled) ? (int) (50 * getScale()) : 0;
	}
	
	
	public static void startBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
	}
	
	
	public static void openHomepage() {
		startBrowser(mHomepageUrl);
	}
	
	
	public static void setVibrationEnabled(boolean enabled) {
		mVibrationEnabled = enabled;
	}
	
	
	public static boolean isVibrationEnabled() {
		return mVibrationEnabled;
	}
	
	
	public static void setDoubleTapEnabled(boolean enabled) {
		mDoubleTapEnabled = enabled;
	}


	public static boolean isDoubleTapEnabled() {
		return mDoubleTapEnabled;
	}
	

    //------------------------
	// 	 Core Lifecycle
    //------------------------
	
	public static void screenCreated(SurfaceHolder surface) {
		// Stores the surface, marks the screen present and starts the core thread; startThread
		// creates a new thread when none exists.
		Debug.inf(TAG, "----- proceeding..");
		
		// Screen is valid since we've got created message.
		mSurface = surface;
		Renderer.screenCreated(surface);
		mScreenExists = true;
		
		// Run the thread.
		Debug.inf(TAG, "Starting the thread");
		int rv = startThread();
		if (rv != 0) {
			Debug.err(TAG, "Couldn't start the core!");
		}
		Debug.inf(TAG, "screenCreated END");
	}
	
	
	/**
	 * Stops the thread before taking the lock so no frame is using the surface. Then tells the
	 * renderer and the top state, and marks the screen absent so a restarted loop waits.
	 */
	public static void screenDestroyed(SurfaceHolder surface) {
		Debug.inf(TAG, "screenDestroyed START");
		Debug.inf(TAG, "screenDestroyed 1");
		// Just to be sure thread is not running
		stopThread();
		Debug.inf(TAG, "screenDestroyed 2");

		synchronized (mLock) {
			Debug.inf(TAG, "screenDestroyed 3");
			Renderer.screenDestroyed();
			
			if (!mGameStatesStack.isEmpty()) {
				Debug.inf(TAG, "screenDestroyed 4");
				GameState currentState = mGameStatesStack.peek();
				currentState.onScreenDestroyed();
			}
			
			mScreenExists = false;
		}
		
		// Screen is invalid since we've got destroyed message.
		mSurface = null;
		Debug.inf(TAG, "screenDestroyed END");
	}


	/**
	 * The first call after init tells the activity it is ready and clears mFirstStart, so later
	 * resume() calls restart the thread. Every call passes the new size to the top state.
	 */
	public static void screenChanged(SurfaceHolder surface, int width, int height) {
		Renderer.screenChanged(surface, width, height);
		
		if (mFirstStart) {
			Debug.inf(TAG, "Calling activity ready()");
			synchronized (mLock) {
				((CoreActivity) mContext).ready();
			}
			mFirstStart = false;
		}
		
		synchronized (mLock) {
			if (!mGameStatesStack.isEmpty()) {
				GameState currentState = mGameStatesStack.peek();
				currentState.onScreenChanged(width, height);			
			}
			
			mScreenExists = true;
		}
		
		Debug.inf(TAG, "screenChanged, width: " + width + ", height: " + height);
	}
	
	
	public static Object getLock() {
		return mLock;
	}


	public static void showFps() {
		mFpsVisible = true;
	}


	public static void hideFps() {
		mFpsVisible = false;
	}


	/**
	 * Requires init(), which creates mFpsPosition.
	 */
	public static void setFpsPosition(int x, int y) {
		mFpsPosition.x = x;
		mFpsPosition.y = y;
	}


	/**
	 * Returns null before a context is set.
	 */
	public static String getString(int id) {
		return (mContext != null) ? mContext.getString(id) : null;
	}


	public static void enableAds() {
		mAdsEnabled = true;
	}


	public static void disableAds() {
		mAdsEnabled = false;
	}


	public static boolean areAdsEnabled() {
		return mAdsEnabled;
	}


	/**
	 * Uses integer division: 30 fps gives a 33 ms period and anything above 1000 gives 0. maxFps
	 * must be nonzero or the division throws ArithmeticException.
	 */
	public static void setMaxFps(int maxFps) {
		mMaxFps = maxFps;
		mFramePeriod = 1000 / mMaxFps;
	}

	
	public static int getFramePeriod() {
		return mFramePeriod;
	}


	public static int getMaxFps() {
		return mMaxFps;
	}


	public static void enableSkipFrames() {
		mSkipFrames = true;
	}


	public static void disableSkipFrames() {
		mSkipFrames = false;
	}
	
	
	/**
	 * Called last in render(), so the white text sits on top of everything at mFpsPosition.
	 */
	private static void renderFps() {
		Renderer.setAlpha(255);
		Renderer.setColor(Color.WHITE);
		Renderer.setTextSize(15);
		Renderer.setTypeface(Typeface.DEFAULT);
		String fpsText = "FPS: " + Fps.getString();
		Renderer.drawText(fpsText, mFpsPosition.x, mFpsPosition.y);
	}
	
	
	/**
	 * Pops and terminates states from the top down. It stops at the first failing term(), leaving
	 * the rest on the stack, and returns that code.
	 */
	private static int removeGameStates() {
		int rv = 0;
		
		Debug.inf(TAG, "Removing game states");
		// Remove all the game states.
		while (!mGameStatesStack.isEmpty()) {
			GameState tmpState = mGameStatesStack.pop();
			rv = tmpState.term();
			if (rv != 0) {
				Debug.err(TAG, "Problem with terminating the game state!");
				break;
			}
		}
		
		return rv;
	}

	
	public static void setBackground(SceneNode node) {
		mBackground = node;
	}


	public static SceneNode getBackground() {
		return mBackground;
	}


	/**
	 * Ignored when vibration is disabled; otherwise it needs a set context.
	 */
	public static void vibrate(long time) {
		if (Core.isVibrationEnabled()) {
			Vibrator v = (Vibrator) Core.mContext.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(time);
		}
	}


	public static float getScale() {
		return Renderer.getScaleFactor();
	}


	public static float getBitmapScale() {
		return Renderer.getBitmapScaleFactor();
	}


	/**
	 * Sends the message only when no dialog is marked visible; hideDlg() must clear the flag
	 * before another dialog can show.
	 */
	public static void showDlg(int msgId, Object data) {
    	if (!isDlgVisible()) {
    		mDlgVisible = true;
    		sendMessage(msgId, data);
    	}
	}


	public static void hideDlg() {
		mDlgVisible = false;
	}


	public static boolean isDlgVisible() {
		return mDlgVisible;
	}
	

	/**
	 * Calls quit() when the installed package name differs from encode(packageName); a missing
	 * package only prints the stack trace.
	 */
	public static void checkPackage(String packageName)
	{
		final PackageManager manager = mContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			if (info.packageName.equals(encode(packageName)) == false) {
				Debug.inf(TAG, "App stolen!");
				Core.quit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Maps each printable character from '!' to '~' by 47: '!'..'O' add 47 and 'P'..'~' subtract
	 * 47. So 'A' (65) becomes 'p' (112) and 'p' becomes 'A' again, and applying the mapping twice
	 * returns the input. Other characters pass through unchanged.
	 */
	public static String encode(String str)
	{
		String s = new String();
		char c;
		int tmp;
		for (int i = 0; i < (int)str.length(); i ++) {
			c = str.charAt(i);
			if (c >= '!' && c <= 'O') {
				tmp = (int)c + 47;
				tmp %= 127;
				c = (char) tmp;
			}
			else if (c >= 'P' && c <= '~') {
				tmp = (int)c - 47;
				tmp %= 127;
				c = (char) tmp;
			}
			s += c;
		}
		return s;
	}


	private static void renderBackground() {
		if (mBackground != null) {
			mBackground.render();
		}
	}


	private static void updateBackground() {
		if (mBackground != null) {
			mBackground.update();
		}
	}


	/**
	 * Always returns 0 and starts the thread only when it is not already running.
	 */
	private static int startThread() {
		Debug.inf(TAG, "Running thread");

		// Create the Core thread if it's null.
		if (mCoreThread == null) {
			Debug.inf(TAG, "Thread not yet created..");
			mCoreThread = new CoreThread();
		}

		// Run the Core thread if it's not already
		if (!mCoreThread.isRunning()) {
			Debug.inf(TAG, "Starting thread..");
			mCoreThread.setRunning(true);
			mCoreThread.start();
		}
		else {
			Debug.inf(TAG, "Thread already running..");
		}
		
		return 0;
	}


	/**
	 * Clears the run flag and joins, so on return the loop has finished its last frame. An
	 * interrupted join interrupts the thread, drops it and returns 1.
	 */
	private static int stopThread() {
		int rv = 0;

		// Stop the Core thread if it's created.
		if (mCoreThread != null) {
			Debug.inf(TAG, "Stopping thread");
			boolean retry = true;
			mCoreThread.setRunning(false);
			while(retry) {
				Debug.inf(TAG, "retry");
				try {
					mCoreThread.join();
					retry = false;
					Debug.inf(TAG, "retry 2");

				} catch (InterruptedException e) {
					Debug.err(TAG, e.toString());
					mCoreThread.interrupt();
					mCoreThread = null;
					return 1;
				}
			}
			mCoreThread = null;
		}
		else {
			Debug.inf(TAG, "Core already stopped.");
		}

		return rv;
	}

}
