package com.norletra.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes resource bitmaps at their stored size, without the density scaling Android applies by
 * default; the engine scales them itself against its 480x800 reference.
 */
public class UnscaledBitmapLoader {
	
	public static Bitmap loadFromResource(Resources resources, int resId, BitmapFactory.Options options) {
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		options.inScaled = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}
}
