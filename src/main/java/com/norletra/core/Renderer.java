package com.norletra.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

/**
 * Static class to provide rendering functionality to the game/app
 * All drawing methods should go here.
 *
 */
public class Renderer 
{
	/**
	 * Single static renderer. All nodes share one Canvas and one Paint, so any color, alpha, style
	 * or stroke set here stays in force for every later draw until it is set again.
	 */
	private static final String TAG = "Renderer";
	private static final String mName = "Renderer";
    private static Canvas mCanvas = null;
    private static Paint mPaint = null;
    private static int mWidth; //Current screen width
    private static int mHeight; //Current screen height
    private static float mScaleFactor;
    private static float mBitmapScaleFactor;
    
    /**
     * Initializes the class.
     * 
     * @return 0 is OK, 1 on error.
     */
    public static int init()
    {
    	Debug.inf(TAG, mName + " initialized");
    	mPaint = new Paint();
    	return 0;
    }

    /**
     * Terminates the class.
     * 
     * @return 0 is OK, 1 on error.
     */
    public static int term()
    {
    	Debug.inf(TAG, mName + " terminated");
    	mPaint = null;
    	mCanvas = null;
    	// -1 marks the size as unknown until screenChanged is called again. The scale factors go
    	// back to a neutral 1.0.
    	mHeight = mWidth = -1;
    	mScaleFactor = mBitmapScaleFactor = 1.0f;
    	return 0;
    }

    /**
     * Returns name of the class.
     * 
     * @return Name of the class.
     */
    public static String getName()
    {
        return mName;
    }
    
    public static void screenCreated(SurfaceHolder holder)
    {
    }

    public static void screenDestroyed()
    {
    	// Once the surface is gone, every draw call logs an error and draws nothing until
    	// setCanvas supplies a new canvas.
    	mCanvas = null;
    }
    
    /**
     * Primitives are scaled against a 320x480 reference and bitmaps against 480x800. Each uses the
     * smaller of its width and height ratios, so content keeps its aspect and fits both ways.
     * Example at 720x1280: primitives get min(2.25, 2.667) = 2.25 and bitmaps get min(1.5, 1.6) =
     * 1.5.
     */
    public static void screenChanged(SurfaceHolder holder, int width, int height)
    {
    	mWidth = width;
    	mHeight = height;
        //Calc drawing scale factor for primitives (lines/points/rects/circles etc)
        //and for bitmaps, taking the smaller of the width and height ratios.
        mScaleFactor = (float)mWidth/320.0f;
        mBitmapScaleFactor  = (float)mWidth/480.0f;
        float sFh = (float)mHeight/480.0f;
        float sFh2 = (float)mHeight/800.0f;
        if(sFh < mScaleFactor) mScaleFactor = sFh;
        if(sFh2 < mBitmapScaleFactor) mBitmapScaleFactor= sFh2;
    }

    /**
     * Sets up canvas for drawing. Should be set once per frame.
     * 
     * @param Canvas to render to.
     */
    public static void setCanvas(Canvas canvas)
    {
    	mCanvas = canvas;
    }

    /**
     * Returns canvas previously set by setCanvas(Canvas canvas)
     * 
     * @return Canvas set via setCanvas(Canvas canvas)
     */
    public static Canvas getCanvas()
    {
    	return mCanvas;
    }
    
    /**
     * Returns current paint class
     * @return Paint used for drawing, null if not initialized.
     */
    public static Paint getPaint()
    {
    	return mPaint;
    }
    
    //
    // Screen related methods
    //
    
    /**
     * Returns current width of the canvas.
     * 
     * @return Width of the canvas.
     */
    public static int getWidth()
    {
    	return mWidth;
    }

    /**
     * Returns current height of the canvas.
     * 
     * @return Height of the canvas.
     */
    public static int getHeight()
    {
    	return mHeight;
    }
    
    public static float getScaleFactor()
    {
    	return mScaleFactor;
    }
    
    public static float getBitmapScaleFactor()
    {
    	return mBitmapScaleFactor;
    }
    
    //
    // Methods to do actual drawing go here.
    //
    
    public static void drawBitmapScale(Bitmap bmp, Rect on, Rect to)
    {
    	// With no canvas (before setCanvas, after screenDestroyed or term), the draw is skipped
    	// and only an error is logged. The same rule holds for every draw method below.
    	if(mCanvas != null)
    	{
    		mCanvas.drawBitmap(bmp, on, to, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawBitmapScale on empty canvas!");
    	}
    }
    
    /**
     * Draws given bitmap on canvas starting from x, y pos.
     * 
     * @param Bitmap to draw.
     * @param x start position on canvas.
     * @param y start position on canvas.
     */
    public static void drawBitmap(Bitmap bmp, float x, float y)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawBitmap(bmp, x, y, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawBitmap on empty canvas!");
    	}
    }
    
    /**
     * Draws given texture on canvas starting from x, y pos.
     * 
     * @param Texture to draw.
     * @param x start position on canvas.
     * @param y start position on canvas.
     */
    public static void drawTexture(Texture tex, float x, float y)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawBitmap(tex.getBitmap(), x, y, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawTexture on empty canvas!");
    	}
    }
    
    /**
     * Draws given texture on canvas using given transformation matrix.
     * 
     * @param Texture to draw.
     * @param mtx matrix to transform the texture with.
     * 
     */
    public static void drawTextureMtx(Texture tex, Matrix mtx)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawBitmap(tex.getBitmap(), mtx, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawTextureMtx on empty canvas!");
    	}
    }
    
    public static void drawTexturePart(Texture tex, Rect src, Rect dest)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawBitmap(tex.getBitmap(), src, dest, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawTexturePart on empty canvas!");
    	}
    }

    /**
     * Tiles the slice left to right along the top edge, y = 0, advancing by the slice width each
     * time. Example: a 40 px slice with 3 divisions lands at x = 0, 40 and 80. Zero or negative
     * divisions draw nothing.
     */
    public static void drawTextureSliceH(Texture slice, int divisions)
    {
    	if(mCanvas != null)
    	{
    		int cX = 0;
    		for(int i = 0; i < divisions; i++)
    		{
	    		drawBitmap(slice.getBitmap(), cX, 0);
	    		cX += slice.getWidth();
    		}
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawTextureSliceH on empty canvas!");
    	}
    }
    
    /**
     * Draws given rectangle on canvas.
     * 
     * @param Rect to draw.
     */
    public static void drawRect(Rect rect)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawRect(rect, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawRect on empty canvas!");
    	}
    }
    
    /**
     * Draws given rectangle on canvas.
     * 
     * @param x1 left x coord.
     * @param y1 top y coord.
     * @param x2 right x coord.
     * @param y2 bottom y coord.
     */
    public static void drawRect(float x1, float y1, float x2, float y2)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawRect(x1, y1, x2, y2, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawRect on empty canvas!");
    	}
    }
 
    /**
     * Draws given text on canvas.
     * 
     * @param Text to draw.
     * @param x left position on canvas.
     * @param y top position on canvas.
     */
    public static void drawText(String text, float x, float y)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawText(text, x, y, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawText on empty canvas!");
    	}
    }

    /**
     * Draws given circle on canvas.
     * 
     * @param x center x coord.
     * @param y center y coord.
     * @param r radius.
     */
    public static void drawCircle(float x, float y, float r)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawCircle(x, y, r, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawCircle on empty canvas!");
    	}
    }
    
    /**
     * Draws line on canvas.
     * 
     * @param x1 left x coord.
     * @param y1 top y coord.
     * @param x2 right x coord.
     * @param y2 bottom y coord.
     */
    public static void drawLine(float x1, float y1, float x2, float y2)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawLine(x1, y1, x2, y2, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawLine on empty canvas!");
    	}
    }
    
    public static void drawPoint(float x, float y)
    {
    	if(mCanvas != null)
    	{
    		mCanvas.drawPoint(x, y, mPaint);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling drawPoint on empty canvas!");
    	}
    }
    
    //
    // Methods to change drawing objects properties goes here.
    //
    
    /**
     * Sets color of underlying paint.
     * 
     * @param color to set.
     */
    public static void setColor(int color)
    {
    	// Setters need init() to have created the paint. Before init or after term they only log
    	// an error.
    	if(mPaint != null)
    	{
    		mPaint.setColor(color);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setColor on empty paint!");
    	}
    }
 
    /**
     * Sets text size of underlying paint.
     * 
     * @param text size to set.
     */
    public static void setTextSize(int textSize)
    {
    	if(mPaint != null)
    	{
    		mPaint.setTextSize(textSize);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setTextSize on empty paint!");
    	}
    }

    /**
     * Sets alpha (transparency) of underlying paint.
     * 
     * @param alpha int value to set.
     */
    public static void setAlpha(int alpha)
    {
    	if(mPaint != null)
    	{
    		mPaint.setAlpha(alpha);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setAlpha on empty paint!");
    	}
    }

    /**
     * Fills current canvas with given color.
     * 
     * @param color to set.
     */
    public static void clearScreen(int color)
    {
    	if(mCanvas != null)
    	{
    		// Fills the whole canvas with the color, ignoring the current paint, alpha included.
    		mCanvas.drawColor(color);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling clearScreen on empty canvas!");
    	}
    }
    
    /**
     * Sets current antialias mode for primitives drawing functions.
     * 
     * @param flag true for enable antialiasing, false to disable.
     */
    public static void setAntiAlias(boolean flag)
    {
    	if(mPaint != null)
    	{
    		mPaint.setAntiAlias(flag);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setAntiAlias on empty paint!");
    	}
    }
 
    /**
     * Allocates new rect and fills it with size of given string (text).
     * 
     * @param Text to measure bounds.
     * 
     * @return Rect with text bounds on success, empty rect on error.
     */
    public static Rect getTextBounds(String text)
    {
    	// Always returns a new Rect. Without a paint it stays empty (all zeros) and no error is
    	// logged, unlike the overload below. text must not be null, because its length is read.
    	Rect r = new Rect();
    	if(mPaint != null)
    	{
    		mPaint.getTextBounds(text, 0, text.length(), r);
    	}
    	return r;
    }
    
    /**
     * Fills given rect with size of given string (text). Input rect should be allocated before.
     * 
     * @param Text to measure bounds.
     * @param Rect to fill with bounds (should be allocated before).
     */
    public static void getTextBounds(String text, Rect r)
    {
    	if(mPaint != null)
    	{
    		mPaint.getTextBounds(text, 0, text.length(), r);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling getTextBounds on empty paint!");
    	}
    }

    /**
     * Measures width of the given string (text).
     * 
     * @param Text to measure.
     * 
     * @return Width of the given string, 0 if there is no paint.
     */
    public static int measureText(String text)
    {
    	// The float width is truncated, so 12.7 px is reported as 12.
    	return mPaint != null ? (int)mPaint.measureText(text) : 0;
    }
    
   /**
     * Sets underlying paint style (fill, stroke etc).
     * 
     * @param Paint.Style to set.
     */
    public static void setStyle(Paint.Style style)
    {
    	if(mPaint != null)
    	{
    		mPaint.setStyle(style);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setStyle on empty paint!");
    	}
    }
    
    /**
     * Sets underlying paint stroke width.
     * 
     * @param int stroke width to set.
     */
    public static void setStrokeWidth(int w)
    {
    	if(mPaint != null)
    	{
    		mPaint.setStrokeWidth(w);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setStrokeWidth on empty paint!");
    	}
    }
    
    /**
     * Sets underlying paint type face.
     * 
     * @param Typeface to set.
     */
    public static void setTypeface(Typeface typeface)
    {
    	if(mPaint != null)
    	{
    		mPaint.setTypeface(typeface);
    	}
    	else
    	{
    		Debug.err(TAG, "Calling setTypeface on empty paint!");
    	}
    }
    
    /**
     * Fonts are looked up under the "fonts/" folder of the app assets. Each call creates a new
     * Typeface, so callers should keep the result rather than reload it per frame.
     */
    public static Typeface loadTtfFont(String fontFileName)
    {
    	// Get asset manager and load font file
    	Context context = Core.getContext();
    	AssetManager mgr = context.getAssets();
    	String fontPath = "fonts/" + fontFileName;
    	Typeface typeface = Typeface.createFromAsset(mgr, fontPath);

    	return typeface;
    }
}
