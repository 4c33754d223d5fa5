package com.norletra.core.scene;

import com.norletra.core.Debug;

/**
 * Core's hook for scenes shared by all game states. The game's scenes belong to its states, which
 * update and render them themselves, so nothing is shared here yet.
 */
public class SceneManager 
{
	private static final String TAG = SceneManager.class.getSimpleName();
	
	public static int init()
	{
		Debug.inf(TAG, "SceneManager initialized");
		return 0;
	}
	
	public static int term()
	{
		Debug.inf(TAG, "SceneManager terminated");
		return 0;
	}
	
	public static int update()
	{
		return 0;
	}
	
	public static int render()
	{
		return 0;
	}
}
