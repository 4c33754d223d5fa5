package com.norletra.core;

import android.os.SystemClock;

/**
 * Measures running time in milliseconds. A new timer runs at once. The time read by
 * getTimeElapsedMillis is taken at the last update, so everything read within one frame sees the
 * same time; spans spent paused or stopped are not counted.
 */
public class Timer {
	
	private long mStartTime;
	private long mPauseTime;
	private long mElapsed;
	private boolean mRunning;
	private boolean mPaused;
	
	public Timer() {
		start();
	}
	
	
	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mElapsed = 0;
		mRunning = true;
		mPaused = false;
	}
	
	
	public void stop() {
		mElapsed = 0;
		mRunning = false;
		mPaused = false;
	}
	
	
	public void restart() {
		stop();
		start();
	}
	
	
	public void pause() {
		if (mRunning && !mPaused) {
			update();
			mPauseTime = SystemClock.uptimeMillis();
			mPaused = true;
		}
	}
	
	
	public void resume() {
		if (mPaused) {
			// The paused span moves the start forward, so it is not counted.
			mStartTime += SystemClock.uptimeMillis() - mPauseTime;
			mPaused = false;
		}
	}
	
	
	public void update() {
		if (mRunning && !mPaused) {
			mElapsed = SystemClock.uptimeMillis() - mStartTime;
		}
	}
	
	
	public long getTimeElapsedMillis() {
		return mElapsed;
	}
}
