/*
 * Stand-in for the banner sizes of the Google Mobile Ads SDK, which no registry here serves.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
