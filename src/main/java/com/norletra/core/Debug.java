package com.norletra.core;

import android.util.Log;

/**
 * Logging for the engine and the game, passed on to android.util.Log.
 */
public class Debug {
	
	public static void inf(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	
	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
	
	
	public static void err(String tag, String msg) {
		Log.e(tag, msg);
	}
}
