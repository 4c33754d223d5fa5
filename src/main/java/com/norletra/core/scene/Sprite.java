package com.norletra.core.scene;

import com.norletra.core.Debug;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.TextureManager;

/**
 * Class represent sprite entity in a game.
 * 
 *
 */
public class Sprite extends SceneNode 
{
	private static final String TAG = Sprite.class.getSimpleName();	

	//
	// Protected fields
	//
	//Texture which represents this sprite
	protected Texture mTexture;
	
	public Sprite(float x, float y)
	{
		// No texture is loaded. getWidth and getHeight read the texture, so calcBounds, and with
		// it every setCoords/setCoordsX/setCoordsY/setCoordsXY call, needs setTexture or load
		// first.
		super(new Vector3d(x, y, 0.0f));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param resId Resource id.
	 * @param x Left starting pos.
	 * @param y Top starting pos.
	 */
	public Sprite(int resId, float x, float y)
	{
		super(new Vector3d(x, y, 0.0f));
		
		int ret = load(resId);
		if(ret != 0)
		{
			Debug.err(TAG, "Problem with loading texture!");
		}
		else
		{
			//Recalculate bounds
			calcBounds();
		}
	}
	
	/**
	 * Load new texture resource for this sprite.
	 * 
	 * @param resId
	 * @return 0 on success, 1 on error.
	 */
	public int load(int resId)
	{
		if(mTexture != null)
		{
			Debug.warn(TAG, "Going to override existing texture!");
		}
		//Load new texture
		mTexture = TextureManager.load(resId);
		
		if(mTexture == null)
		{
			Debug.err(TAG, "Problem with loading texture, res: " + resId + "!");
			return 1;
		}
		else
		{
			//Recalculate bounds
			calcBounds();
		}
		
		return 0;
	}
	
	@Override
	public int onUpdate()
	{
		return 0;
	}
	
	@Override
	public int onRender()
	{
		if(isVisible())
		{
			// Alpha goes on the shared paint and stays in effect for whatever is drawn next.
			Renderer.setAlpha(mAlpha);
			Renderer.drawTexture(mTexture, mCoords.x, mCoords.y);
		}
		return 0;
	}
	
	public void scale(int newWidth, int newHeight)
	{
		if(mTexture != null)
		{
			// Scales the cached texture in place, so other sprites loaded from the same resource
			// id change size too, though their bounds are not recalculated.
			mTexture.scale(newWidth, newHeight);
			calcBounds();
		}
	}
	
	public void scaleNew(int newWidth, int newHeight)
	{
		if(mTexture != null)
		{
			// Replaces this sprite's reference with the texture scaleToTexture returns, instead of
			// scaling the held one in place.
			mTexture = mTexture.scaleToTexture(newWidth, newHeight);
			calcBounds();
		}
	}
	
	public void setTexture(Texture texture)
	{
		// Bounds are not recalculated here. Call a setCoords* method afterwards to match the new
		// size.
		mTexture = texture;
	}
	
	public Texture getTexture()
	{
		return mTexture;
	}
	
	@Override
	public int getWidth()
	{
		return mTexture.getWidth();
	}
	
	@Override
	public int getHeight()
	{
		return mTexture.getHeight();
	}
}
