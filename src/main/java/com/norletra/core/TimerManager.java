package com.norletra.core;

/**
 * Core's hook for timers updated once a frame. Core updates its own timer itself and the game's
 * background updates its own, so no other timer is kept here yet.
 */
public class TimerManager {
	private static final String TAG = TimerManager.class.getSimpleName();
	
	public static int init() {
		Debug.inf(TAG, "TimerManager initialized");
		return 0;
	}
	
	
	public static int term() {
		Debug.inf(TAG, "TimerManager terminated");
		return 0;
	}
	
	
	public static int updateAll() {
		return 0;
	}
}
