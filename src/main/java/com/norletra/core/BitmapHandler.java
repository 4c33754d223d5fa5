/*
 * Wraps a Bitmap with a manual reference count; each allocate() pairs with a deallocate(), and the
 * release reaching zero recycles it.
 */
package com.norletra.core;

import android.graphics.Bitmap;

public class BitmapHandler {
	
	private Bitmap mBitmap;
	private int mRefCount;
	
	private static final String TAG = BitmapHandler.class.getSimpleName();
	
	public BitmapHandler(Bitmap bitmap) 
	{
		mRefCount = 0;
		mBitmap = bitmap;
	}
	
	
	public void allocate() {
		mRefCount ++;			
	}
    
	
	public void deallocate() {
		mRefCount --;
		// After recycling, getBitmap() returns null.
		if (mRefCount == 0 && mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	
	public int getRefCount() {
		return mRefCount;
	}
	
	
	public Bitmap getBitmap() 
	{
		return mBitmap;
	}
}
