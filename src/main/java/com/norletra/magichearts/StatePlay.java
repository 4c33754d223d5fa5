/*
 * Runs the game screen around the GameManager singleton. onInit shows the ad, enables the options
 * menu, registers a GameListener, restarts the game at the given level, advances with nextLevel,
 * sets the background delay and starts music track 2. Each frame updates and renders the
 * background and the manager. Touches reach the manager only while a level is running. Manager
 * notifications are turned into overlay states pushed on top: next level, try again, or all levels
 * done. onTerm reverses the setup and frees the board skin resources that the main menu restores.
 */
package com.norletra.magichearts;

import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;

public class StatePlay extends GameState 
{
    private static final String TAG = "StatePlay";
    private GameManager mGameManager = null;
    private GameListener mGameListener = null;
    private int mLevelToStart = 0;
    
    /**
     * Level number handed to GameManager.restartGame in onInit, before nextLevel is called.
     */
    public StatePlay(int levelToStart) {
    	mLevelToStart = levelToStart;
    }
    
    @Override
    public int onInit() 
    {
    	super.onInit();
    	
		Debug.inf(getClass().getName(), "onInit()");
    	
    	//Initialization of the state
    	Core.hideFps();
    	Core.showAd();
    	
    	//Get instance of the game manager
		mGameManager = GameManager.getInstance();
		
        //Enable options menu
        mGameManager.enableOptionsMenu();
        
        //Init the game listener
        initGameListener();
        
        //Restart the game
        mGameManager.restartGame(mLevelToStart);
		
        //Set the first level.
        mGameManager.nextLevel();
        
        //Change timeout of the background
        Background.setDelay(GameConfig.DEF_BKG_DELAY_GAME);
        
        //Start playing background music
        Resources.playMusic(2, true);
        
        return 0;
    }
 
    @Override
    public int onTerm()
    {
    	super.onTerm();
    	
		Debug.inf(getClass().getName(), "onTerm()");
    	
    	//Terminate state
        mGameManager.finishGame();
 
        //Disable options menu
        mGameManager.disableOptionsMenu();
        
    	//Terminate the Background music
        Resources.stopMusic();
        
        //Let's clear the board skin resources
        BoardSkin.getInstance().gc();
    	
        return 0;
    }

    @Override
    public int onPause()
    {
        Debug.inf(getClass().getName(), "onPause()");
        super.onPause();

        return 0;
    }

    @Override
    public int onResume()
    {
        Debug.inf(getClass().getName(), "onResume()");
    	
    	Core.showAd();
    	
        super.onResume();

        return 0;
    }
     
    @Override
    public int onUpdate()
    {
        Background.update();
        mGameManager.update();
        return 0;
    }
 
    @Override
    public int onRender()
    {
        Background.render();
        mGameManager.render();
        return 0;
    }
    
    @Override
    public boolean onTouchEvent(InputEvent ev)
    {
    	boolean handled = false;
		
		// Only STATE_LEVEL_STARTED forwards touches to the manager. In finished or failed states
		// the touch is left unhandled, and any other state is logged and also returns false.
		switch(mGameManager.getState()) {
		case GameManager.STATE_LEVEL_STARTED:
			handled = mGameManager.onTouchEvent(ev);
			break;
		case GameManager.STATE_LEVEL_FINISHED:
		case GameManager.STATE_LEVEL_FAILED:
		case GameManager.STATE_GAME_FAILED:
		case GameManager.STATE_GAME_FINISHED:
			handled = false;
			break;
		default:
			Debug.err(TAG, "Unsupported game state: "+mGameManager.getState()+"!");
		};
    	
    	return handled;
    }
    
    @Override
    public boolean onKeyEvent(InputEvent ev)
    {
		// Back key pressed
		if (ev.getAction() == InputEvent.ACTION_KEY_DOWN && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Core.sendMessage(GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_GAME, null);
		}else if (ev.getAction() == InputEvent.ACTION_KEY_UP && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		}
    	
    	return true;
    }
    
    private void onLevelStarted() {
    	Debug.inf(TAG, "onLevelStarted()");
    }
    
    private void onLevelFinished() {
    	Debug.inf(TAG, "onLevelFinished, going to next level!");
    	
    	// With levels remaining, the next-level overlay is pushed first and the level-finished
    	// message is sent after it. A failed push is only logged, and the message is still sent.
    	if(mGameManager.areMoreLevels()) {
    		int ret = Core.pushState(new StateNextLevel());
	    	if(ret != 0){
		    	Debug.err(TAG, "Problem with pushing the state!");
		    }
    		Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_FINISHED, null);
    	} else {
    		Debug.inf(TAG, "No more levels, game finished!");
    		onGameFinished();
    	}
    }
    
    private void onLevelFailed() {
    	Debug.inf(TAG, "onLevelFailed, restarting level");
    	
    	// The try-again overlay is pushed on top of this state and then announced. A failed push
    	// is only logged.
    	int ret = Core.pushState(new StateTryAgain());
    	if(ret != 0){
	    	Debug.err(TAG, "Problem with pushing the state!");
	    }
    	Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_FAILED, null);
    }
    
    private void onGameFailed() {
    	Debug.inf(TAG, "onGameFailed");
    }
    
    private void onGameFinished() {
    	Debug.inf(TAG, "onGameFinished");
		// Pushes the levels-done screen. This runs both from onLevelFinished when no levels remain
		// and from a STATE_GAME_FINISHED notification.
		int res = pushState(new StateLevelsDone());
		if(res != 0){
			Debug.err(getClass().getName(), "Problem with changing the state!");	
		}
    }
    
    private void initGameListener() {
    	// Maps each manager state to its handler. Unknown states are only logged.
    	mGameListener = new GameListener() {
			@Override
			public void notify(GameManager gameManager, int state) {
				switch(state) {
				case GameManager.STATE_LEVEL_STARTED:
					onLevelStarted();
					break;
				case GameManager.STATE_LEVEL_FINISHED:
					onLevelFinished();
					break;
				case GameManager.STATE_LEVEL_FAILED:
					onLevelFailed();
					break;
				case GameManager.STATE_GAME_FAILED:
					onGameFailed();
					break;
				case GameManager.STATE_GAME_FINISHED:
					onGameFinished();
					break;
				default:
					Debug.err(TAG, "Unsupported game state: "+state+"!");			
					break;
				}
			}
		};
		
		mGameManager.setListener(mGameListener);
    }
}
