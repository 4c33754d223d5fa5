/*
 * Fullscreen base activity that wires a game core into the Android lifecycle. onCreate reports the
 * display size, runs the subclass hook onMainCreate, builds a main-thread Handler that routes
 * message ids, then initializes Core with the view's holder and calls onInit. Pause, resume and
 * destroy are forwarded to Core. The ad controller is optional and every ad call checks it for
 * null.
 */
package com.norletra.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class CoreActivity extends Activity {
	private final static String TAG = CoreActivity.class.getSimpleName();

	protected CoreView mCoreView;
	protected AdViewCtrl mAdCtrl;

	protected Handler mMainHandler;

	public final static int DEF_MSG_SHOW_AD = 0;
	public final static int DEF_MSG_HIDE_AD = 1;
	public final static int DEF_MSG_QUIT = 2;
	/**
	 * First id free for subclasses; any id not handled below is passed to onMessage.
	 */
	public final static int DEF_MSG_NEXT_ID = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.inf(TAG, "======= CoreActivity.onCreate");

		// window setup
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set screen dimensions
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Reports the full display size in pixels before any subclass hook runs.
		Renderer.screenChanged(null, dm.widthPixels, dm.heightPixels);

		// Must call setCoreView, because Core.init below dereferences mCoreView and would throw on
		// null.
		onMainCreate();

		// A no-argument Handler binds to the current thread's Looper, so messages posted through
		// sendMessage from any thread run showAd, hideAd and quit on the UI thread.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int msgId = msg.what;

				switch (msgId) {
				case DEF_MSG_SHOW_AD:
					showAd();
					break;

				case DEF_MSG_HIDE_AD:
					hideAd();
					break;

				case DEF_MSG_QUIT:
					quit();
					break;

				// Ids other than 0 to 2, such as DEF_MSG_NEXT_ID and above, go to the subclass.
				default:
					onMessage(msgId, msg.obj);
					break;
				}

			}
		};

		Debug.inf(TAG, "onCreate - first time, creating activity!");

		// set up the Core
		int ret = Core.init(mCoreView.getHolder(), this);

		// A non-zero result is only logged, and onInit still runs.
		if (ret != 0)
			Debug.err(TAG, "Problem with initializing the core!");

		onInit();
	}

	/**
	 * mMainHandler is null until onCreate creates it, so calling this earlier throws.
	 */
	public void sendMessage(Message msg) {
		mMainHandler.sendMessage(msg);
	}

	protected void onMessage(int msgId, Object obj) {
		Debug.inf(TAG, "Received message: " + msgId);
	}

	@Override
	public void onDestroy() {
		Debug.inf(TAG, "onDestroy");

		// destroy contents
		int ret = Core.term();
		if (ret != 0)
			Debug.err(TAG, "Couldn't terminate the core!");

		Log.i("----", "######################################################");

		// Core.term and onTerm both run before the process is killed below.
		onTerm();

		Log.i("----", "======================================================");

		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	public void ready() {
		Debug.inf(TAG, "======= CoreActivity.ready()");
		onReady();
	}
	
	public void showAd() {
		if (mAdCtrl != null) {
			Debug.inf(getClass().getName(), "Showing ad!");
			mAdCtrl.showAd();
		}
	}

	public void hideAd() {
		if (mAdCtrl != null) {
			Debug.inf(getClass().getName(), "Hiding ad!");
			mAdCtrl.hideAd();
		}
	}

	protected void setAdCtrl(AdViewCtrl ctrl) {
		mAdCtrl = ctrl;
	}
	
	protected void enableTestAd() {
		if (mAdCtrl != null) {
			mAdCtrl.enableTestAds();
		}
	}

	protected void setCoreView(CoreView view) {
		mCoreView = view;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Debug.inf(TAG, "onSaveInstanceState()");
	}

	protected void onMainCreate() {
		Debug.inf(TAG, "onMainCreate");
	}
	
	protected void onInit() {
		Debug.inf(TAG, "onInit");
	}
	
	protected void onTerm() {
		Debug.inf(TAG, "onTerm");
	}
	
	protected void onReady() {
		Debug.inf(TAG, "onReady");
	}

	@Override
	public void onPause() {
		Debug.inf(TAG, "onPause");
		super.onPause();
		// The core is paused after the framework's own pause handling.
		Core.pause();
	}

	@Override
	public void onResume() {
		Debug.inf(TAG, "onResume");
		super.onResume();
		Core.resume();
		// Gives focus back to the core view on resume so key and touch input reach it.
		mCoreView.requestFocus();
		mCoreView.requestFocusFromTouch();
	}

	@Override
	public void onStart() {
		super.onStart();
		Debug.inf(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug.inf(TAG, "onStop");
	}

	/**
	 * finish leads to onDestroy, which terminates the core and kills the process.
	 */
	public void quit() {
		super.finish();
	}

	public int getAdHeight() {
		// Returns 0 when no ad controller has been set.
		return mAdCtrl != null ? mAdCtrl.getAdHeight() : 0;
	}

	public AdViewCtrl getAdViewCtrl() {
		return mAdCtrl;
	}

	public void keepScreenOn(boolean keepScreenOn) {
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
