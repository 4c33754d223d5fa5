package com.norletra.core;

import android.graphics.Bitmap;

/**
 * A bitmap for drawing, held through a reference counted BitmapHandler. A new texture takes one
 * reference; release gives it back, and the bitmap is recycled when no reference is left.
 */
public class Texture {
	
	private static int mNextId = 0;
	
	private BitmapHandler mHandler;
	private int mId;
	
	public Texture(BitmapHandler handler) {
		mHandler = handler;
		mHandler.allocate();
		mId = ++mNextId;
	}
	
	
	public Bitmap getBitmap() {
		return mHandler.getBitmap();
	}
	
	
	public int getWidth() {
		return getBitmap().getWidth();
	}
	
	
	public int getHeight() {
		return getBitmap().getHeight();
	}
	
	
	public BitmapHandler getHandler() {
		return mHandler;
	}
	
	
	public int getId() {
		return mId;
	}
	
	
	/**
	 * Scales this texture in place: it moves to a new handler holding the scaled bitmap and takes
	 * its references along, so every holder of this texture sees the new size.
	 */
	public void scale(int width, int height) {
		BitmapHandler old = mHandler;
		mHandler = new BitmapHandler(createScaled(width, height));
		TextureManager.addHandler(mHandler);
		while (old.getRefCount() > 0) {
			mHandler.allocate();
			old.deallocate();
		}
		TextureManager.removeHandler(old);
	}
	
	
	/**
	 * Returns a new texture, on a new handler, with a scaled copy of the bitmap; this one is left
	 * as it is.
	 */
	public Texture scaleToTexture(int width, int height) {
		BitmapHandler handler = new BitmapHandler(createScaled(width, height));
		TextureManager.addHandler(handler);
		return new Texture(handler);
	}
	
	
	public void release() {
		mHandler.deallocate();
	}
	
	
	/**
	 * True when no reference to the texture is left.
	 */
	public boolean isObsolete() {
		return mHandler.getRefCount() <= 0;
	}
	
	
	private Bitmap createScaled(int width, int height) {
		Bitmap bmp = Bitmap.createScaledBitmap(getBitmap(), width, height, true);
		// At the same size the source itself comes back; a copy keeps the two apart, since each
		// is recycled with its own handler.
		if (bmp == getBitmap()) {
			bmp = bmp.copy(bmp.getConfig(), true);
		}
		return bmp;
	}
}
