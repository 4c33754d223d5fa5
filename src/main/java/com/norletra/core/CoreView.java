package com.norletra.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * The surface the game thread draws on. Surface changes go to Core; touches and keys become
 * InputEvents from a pool of this view and are fed to Core's input queue.
 */
public class CoreView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = CoreView.class.getSimpleName();
	// As large as Core's input queue, so feeding it never has to wait.
	private static final int INPUT_POOL_SIZE = 30;
	
	private ArrayBlockingQueue<InputEvent> mInputPool;
	
	public CoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		mInputPool = new ArrayBlockingQueue<InputEvent>(INPUT_POOL_SIZE);
		for (int i = 0; i < INPUT_POOL_SIZE; i++) {
			mInputPool.add(new InputEvent(mInputPool));
		}
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Core.screenCreated(holder);
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Core.screenChanged(holder, width, height);
	}
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Core.screenDestroyed(holder);
	}
	
	
	/**
	 * Batched history samples go first, as moves, then the event itself. A sample is dropped
	 * while the pool is empty.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = 0; i < event.getHistorySize(); i++) {
			InputEvent input = mInputPool.poll();
			if (input != null) {
				input.useEventHistory(event, i);
				Core.feedInput(input);
			}
		}
		InputEvent input = mInputPool.poll();
		if (input != null) {
			input.useEvent(event);
			Core.feedInput(input);
		}
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		feedKey(event);
		return Core.keyDown(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		feedKey(event);
		return Core.keyUp(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	
	private void feedKey(KeyEvent event) {
		InputEvent input = mInputPool.poll();
		if (input != null) {
			input.useEvent(event);
			Core.feedInput(input);
		}
		else {
			Debug.warn(TAG, "Input pool empty, key dropped");
		}
	}
}
