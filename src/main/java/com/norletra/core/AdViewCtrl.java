package com.norletra.core;

/**
 * Banner control that a CoreActivity may be given through setAdCtrl.
 */
public interface AdViewCtrl {
	void showAd();
	void hideAd();
	void enableTestAds();
	int getAdHeight();
}
