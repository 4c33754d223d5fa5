/*
 * Single shared holder of the board's field icon textures, scaled to one cell size. scale loads
 * every drawable and makes full-size copies for types 0 to 6 and half-size copies for types 1 to
 * 6, skipping the work when the size has not changed. The getters hand out these copies and stay
 * null until scale has run. restore forgets the cached size so the next scale rebuilds, and gc
 * releases the scaled copies before new ones replace them.
 */
package com.norletra.magichearts;

import com.norletra.core.Texture;
import com.norletra.core.TextureManager;

public class BoardSkin {

	private Texture mTex0;
	private Texture mTex1;
	private Texture mTex2;
	private Texture mTex3;
	private Texture mTex4;
	private Texture mTex5;
	private Texture mTex6;
	
	private Texture mTex11;
	private Texture mTex22;
	private Texture mTex33;
	private Texture mTex44;
	private Texture mTex55;
	private Texture mTex66;
	
	/**
	 * Size of the last completed scale; -1 after restore, which no real size matches.
	 */
	private int mOldWidth;
	private int mOldHeight;

	private static BoardSkin mInstance = null;
	
	/**
	 * Synchronized so concurrent first calls still create one instance.
	 */
	public static synchronized BoardSkin getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new BoardSkin();
		}
		
		return mInstance;
	}
	
	private BoardSkin()
	{
		restore();
	}
	
	public void restore()
	{
		mOldWidth = -1;
		mOldHeight = -1;
	}
	
	public void scale(int width, int height)
	{
		// Same size as last time: the current textures already fit.
		if (width == mOldWidth && height == mOldHeight) return;
		
		// remove old scales
		gc();
		
		// The gc call just above has released the old copies, so each field is overwritten only
		// after that.
		Texture tex = TextureManager.load(R.drawable.skin_field_0);
		mTex0 = tex.scaleToTexture(width,height);
		mTex1 = TextureManager.load(R.drawable.skin_field_1).scaleToTexture(width,height);
		mTex2 = TextureManager.load(R.drawable.skin_field_2).scaleToTexture(width,height);
		mTex3 = TextureManager.load(R.drawable.skin_field_3).scaleToTexture(width,height);
		mTex4 = TextureManager.load(R.drawable.skin_field_4).scaleToTexture(width,height);
		mTex5 = TextureManager.load(R.drawable.skin_field_5).scaleToTexture(width,height);
		mTex6 = TextureManager.load(R.drawable.skin_field_6).scaleToTexture(width,height);
		
		tex = TextureManager.load(R.drawable.skin_field_11);
		// Small icons use integer halves, e.g. scale(81, 81) gives 81x81 full icons and 40x40
		// small ones.
		mTex11 = tex.scaleToTexture(width/2,height/2);
		
		tex = TextureManager.load(R.drawable.skin_field_22);
		mTex22 = tex.scaleToTexture(width/2,height/2);
		
		tex = TextureManager.load(R.drawable.skin_field_33);
		mTex33 = tex.scaleToTexture(width/2,height/2);
		
		tex = TextureManager.load(R.drawable.skin_field_44);
		mTex44 = tex.scaleToTexture(width/2,height/2);
		
		tex = TextureManager.load(R.drawable.skin_field_55);
		mTex55 = tex.scaleToTexture(width/2,height/2);
		
		tex = TextureManager.load(R.drawable.skin_field_66);
		mTex66 = tex.scaleToTexture(width/2,height/2);
		
		// Stored last, so a later call with the same size returns early only after this full
		// rebuild.
		mOldWidth = width;
		mOldHeight = height;
	}
	
	/**
	 * Full icon for types 0 to 6; any other type falls back to type 0.
	 */
	Texture getFieldIcon(int type)
	{
		Texture tex;
		switch (type)
		{
			case 0: tex = mTex0; break;
			case 1: tex = mTex1; break;
			case 2: tex = mTex2; break;
			case 3: tex = mTex3; break;
			case 4: tex = mTex4; break;
			case 5: tex = mTex5; break;
			case 6: tex = mTex6; break;
			default:
				tex = mTex0;
		}
		
		return tex;
	}
	
	/**
	 * Small icons exist only for types 1 to 6; type 0 and unknown types both get the type 1 icon.
	 */
	Texture getFieldIconSmall(int type)
	{
		Texture tex;
		switch (type)
		{
			case 0: tex = mTex11; break;
			case 1: tex = mTex11; break;
			case 2: tex = mTex22; break;
			case 3: tex = mTex33; break;
			case 4: tex = mTex44; break;
			case 5: tex = mTex55; break;
			case 6: tex = mTex66; break;
			default:
				tex = mTex11;
		}
		
		return tex;
	}
	
	/**
	 * Needs scale to have run first. All small icons share one size, so type 1 stands for every
	 * type.
	 */
	public int getFieldIconSmallWidth()
	{
		return mTex11.getWidth();
	}
	
	public int getFieldIconSmallHeight()
	{
		return mTex11.getHeight();
	}
	
	public void gc()
	{
		// Nothing is released unless full icons 1 to 6 and every small icon are set, so the first
		// scale after construction passes straight through.
		if (mTex1 != null && mTex2 != null && mTex3 != null 
			&& mTex4 != null && mTex5 != null && mTex6 != null 	
			&& mTex11 != null && mTex22 != null && mTex33 != null		
			&& mTex44 != null && mTex55 != null && mTex66 != null 
			)
		{
			// dummy garbage collector
			mTex0.release();
			mTex1.release();
			mTex2.release();
			mTex3.release();
			mTex4.release();
			mTex5.release();
			mTex6.release();

			mTex6 = null;
			mTex5 = null;
			mTex4 = null;
			mTex3 = null;
			mTex2 = null;
			mTex1 = null;
			mTex0 = null;
	
			// small
			mTex11.release();
			mTex22.release();
			mTex33.release();
			mTex44.release();
			mTex55.release();
			mTex66.release();
			
			mTex66 = null;
			mTex55 = null;
			mTex44 = null;
			mTex33 = null;
			mTex22 = null;
			mTex11 = null;
			
			// request gc
			Runtime.getRuntime().gc();
		}		
	}
	
	
}
