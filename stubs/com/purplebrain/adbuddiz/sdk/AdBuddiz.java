/*
 * Stand-in for the AdBuddiz interstitial SDK, which no registry here serves. It fetches nothing:
 * showAd logs the showing and tells the delegate didShowAd.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public class AdBuddiz {
	private static final String TAG = "AdBuddiz";

	private static AdBuddizDelegate mDelegate;

	public static void cacheAds(Activity activity) {
	}

	public static void setDelegate(AdBuddizDelegate delegate) {
		mDelegate = delegate;
	}

	public static void showAd(Activity activity) {
		Log.i(TAG, "interstitial shown");
		if (mDelegate != null) {
			mDelegate.didShowAd();
		}
	}
}
