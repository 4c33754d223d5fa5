package com.norletra.core.scene;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.norletra.core.Debug;
import com.norletra.core.Renderer;

/**
 * Class which represent scene node - text
 * @see SceneNode
 */
public class Text extends SceneNode {
	
	/**
	 * Text measurement goes through static Renderer settings, so each measurement below sets the
	 * size (and, where used, the typeface) first.
	 */
	private final static String TAG = "Text";
	
	private String mText;
	private int mSize;
	private int mColor;
	private int mStrokeWidth;
	private int mStrokeColor;
	private boolean mStrokeEnable;
	private Typeface mTypeface;
	
	
	/**
	 * Default constructor
	 * Coordinates are set to 0x0,
	 * Text size is set to 12
	 * Text color is set to white
	 * Bounding area is calculated depending on parameters
	 * @param text text of the node
	 */
	public Text(String text) {
		super(new Vector3d(0, 0, 0));
		setType(NODE_TYPE_TEXT);
		mText = text;
		mSize = 12;
		mColor = 0xFFFFFFFF;
		// The size is applied before measuring, otherwise the bounds would use whatever size
		// Renderer last had.
		Renderer.setTextSize(mSize);
		Renderer.getTextBounds(mText, mBounds);
		//initialize stroke stuff
		mStrokeWidth = 0;
		mStrokeColor = 0xFF000000;
		mStrokeEnable = false;
		mTypeface = Typeface.DEFAULT;		
	}
	
	/**
	 * Constructor with parameters
	 * @param text text of the node
	 * @param x x coordinate
 	 * @param y y coordinate
 	 * @param size  size of the text
 	 * @param color color of the text
	 */
	public Text(String text, float x, float y, int size, int color) {
		super(new Vector3d(x, y, 0));
		setType(NODE_TYPE_TEXT);
		// setText measures while mSize is still 0, so setSize has to follow to measure with the
		// real size.
		setText(text);
		setSize(size);
		mColor = color;
		
		//initialize stroke stuff
		mStrokeWidth = 0;
		mStrokeColor = 0xFF000000;
		mStrokeEnable = false;	
		
		mTypeface = Typeface.DEFAULT;		
	}
	
	/**
	 * Set the node's text
	 * @param text node's text
	 */
	public void setText(String text) {
		mText = text;
		
		Renderer.setTextSize(mSize);
		// Bounds are reassigned from the returned value here, while getHeight fills mBounds in
		// place.
		mBounds = Renderer.getTextBounds(mText);
	}
	
	/**
	 * Get the node's text
	 * @return node's text
	 */
	public String getText() {
		return mText;
	}
	
	/**
	 * Set whether stroke of the text is enabled
	 * @param enable TRUE if enabled
	 */
	public void setStrokeEnable(boolean enable) {
		mStrokeEnable = enable;
	}
	
	/**
	 * Set text's stroke width
	 * @param width stroke width
	 */
	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
	}
	
	/**
	 * Set stroke color for the text
	 * @param color stroke color
	 */
	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}
	
	/**
	 * Get the text's width
	 * @return measured text's width
	 */
	public int getWidth() {
		// Null or empty text gives 0 and leaves Renderer settings untouched.
		int textWidth = 0;
		if (mText != null && mText.length() > 0) {
			Renderer.setTextSize(mSize);
			Renderer.setTypeface(mTypeface);
			textWidth = Renderer.measureText(mText);
		}
		else {
			Debug.inf(TAG, "textWidth: " + textWidth);	
		}
		return textWidth;
	}
	
	public int getHeight() {
		int textHeight = 0;
		if (mText != null && mText.length() > 0) {
			Renderer.setTextSize(mSize);
			Renderer.setTypeface(mTypeface);
			// The height comes from bounds measured with the current text, size and typeface.
			Renderer.getTextBounds(mText, mBounds);
			updateBounds(mCoords.x, mCoords.y);
			textHeight = mBounds.height();
		}
		else {
			Debug.inf(TAG, "textHeight: " + textHeight);	
		}
		return textHeight;
	}
	
	public void setFace(String fontpath) {
	}
	
	/**
	 * Set the node's text size
	 * @param size text size
	 */
	public void setSize(int size) {
		mSize = size;
		
		Renderer.setTextSize(mSize);
		mBounds = Renderer.getTextBounds(mText);
	}
	
	/**
	 * Get the node's text size
	 * @return text size
	 */
	public int getSize() {
		return mSize;
	}
	
	/**
	 * Set the node's text color
	 * @param color text color
	 */
	public void setColor(int color) {
		mColor = color;
	}
	
	/**
	 * Set the node's typeface
	 * @param typeface typeface
	 */
	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}
	
	/**
	 * Get the node's typeface
	 * @return node's typeface
	 */
	public Typeface getTypeface() {
		return mTypeface;
	}
	
	/**
	 * Get the node's text color
	 * @return text color
	 */
	public int getColor() {
		return mColor;
	}	
	
	/**
	 * Update text's modifiers
	 * Not implemented here
	 * @return result of updating
	 * @see SceneNode
	 */
	public int onUpdate() {
		
		return 0;
	}
	
	/**
	 * Render the text
	 * @return result of rendering
	 */
	public int onRender() {
		// The fill is drawn first and the stroke over it, both at the node's alpha, so the outline
		// sits on top.
		if (isVisible()) {
			Renderer.setTypeface(mTypeface);
			// The style is set to FILL here because the stroke pass leaves Renderer in STROKE
			// style.
			Renderer.setStyle(Paint.Style.FILL);
			Renderer.setTextSize(mSize);
			Renderer.setColor(mColor);
			Renderer.setAlpha(mAlpha);
			Renderer.setStyle(Paint.Style.FILL);
			Renderer.drawText(mText, mCoords.x, mCoords.y);
			
			//render stroke if enabled
			if (mStrokeEnable) {
			    Renderer.setStyle(Paint.Style.STROKE);
				Renderer.setStrokeWidth(mStrokeWidth);
				Renderer.setColor(mStrokeColor);
				Renderer.setAlpha(mAlpha);
				Renderer.drawText(mText, mCoords.x, mCoords.y);
			}	
		}
		return 0;
	}
	
	public boolean isCollisionPoint(float x, float y) {
					
		return super.isCollisionPoint(x, y);
	}
	
	
}
