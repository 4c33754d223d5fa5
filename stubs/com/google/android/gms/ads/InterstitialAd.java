/*
 * Stand-in for the interstitial ad of the Google Mobile Ads SDK, which no registry here serves.
 * It fetches nothing: a load marks the ad loaded and tells the listener onAdLoaded; show, once
 * loaded, logs the showing and tells onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";

	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoaded = true;
		if (mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			Log.i(TAG, "interstitial shown");
			if (mAdListener != null) {
				mAdListener.onAdOpened();
				mAdListener.onAdClosed();
			}
		}
	}
}
