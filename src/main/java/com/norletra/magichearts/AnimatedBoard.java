/*
 * Draws a drifting checkerboard of translucent white cells. update moves a shared origin one unit
 * per axis per call and bounces it off a box, and render lays out the rows x cols grid from that
 * origin, filling every other cell.
 */
package com.norletra.magichearts;

import android.graphics.Paint;
import android.graphics.Rect;

import com.norletra.core.Renderer;
import com.norletra.core.scene.Vector3d;

import java.util.Random;

public class AnimatedBoard {
	
	private int mRows;
	private int mCols;
	private int mWidth;
	private int mHeight;
	private Rect mBounds;
	private float mSpeedX;
	private float mSpeedY;
	private Vector3d mCoords;
	private Vector3d mOffs;
	private Rect mTmpRect;
	private float mCurrWidth;
	private float mCurrHeight;
	
	public AnimatedBoard(int rows, int cols, int width, int height) {
		mRows = rows;
		mCols = cols;
		mWidth = width;
		mHeight = height;
		
		// The bounce box spans a quarter of the board's size, and the grid is shifted back by half
		// of it; e.g. 6 columns of width 40 give x bounds of 0..60 and an x offset of -120.
		mBounds = new Rect(0, 0, mWidth * mCols / 4, mHeight * mRows / 4);
		mSpeedX = 1.f;
		mSpeedY = 1.f;
		Random r = new Random();
		mCoords = new Vector3d(r.nextInt(mBounds.width()), r.nextInt(mBounds.height()), 0);
		mOffs = new Vector3d(-mWidth * mCols / 2, -mHeight * mRows / 2, 0);
		mTmpRect = new Rect(0, 0, 1, 1);
		mCurrWidth = mWidth;
		mCurrHeight = mHeight;
	}
	
	public void update() {
		mCoords.x += mSpeedX;
		if (mCoords.x > mBounds.right) {
			mCoords.x = mBounds.right;
			mSpeedX = -mSpeedX;
		}
		else if (mCoords.x <= mBounds.left) {
			mCoords.x = mBounds.left;
			mSpeedX = -mSpeedX;
		}
		
		mCoords.y += mSpeedY;
		if (mCoords.y > mBounds.bottom) {
			mCoords.y = mBounds.bottom;
			mSpeedY = -mSpeedY;
		}
		else if (mCoords.y <= mBounds.top) {
			mCoords.y = mBounds.top;
			mSpeedY = -mSpeedY;
		}
	}
	
	public void render() {
		Renderer.setStyle(Paint.Style.FILL);
		Renderer.setColor(0xFFFFFFFF);
		Renderer.setAlpha(50);
		int offsY = (int)(mCoords.y + mOffs.y);
		int offsX;
		boolean first = false;
		for (int i = 0; i < mRows; ++i) {
			// With an even column count each row toggles an even number of times, so this extra
			// toggle is what offsets alternate rows into a checkerboard instead of stripes.
			if (mCols % 2 == 0) {
				if (first) {
					first = false;
				}
				else {
					first = true;
				}
			}
			offsX = (int)(mCoords.x + mOffs.x);
			for (int j = 0; j < mCols; ++j) {
				mTmpRect.left = offsX;
				mTmpRect.top = offsY;
				mTmpRect.right = (int)mCurrWidth + offsX;
				mTmpRect.bottom = (int)mCurrHeight + offsY;
				if (first) {
					first = false;
				}
				else {
					first = true;
				}
				if (first) {
					Renderer.drawRect(mTmpRect);
				}
				offsX += (int)mCurrWidth;
			}
			offsY += (int)mCurrHeight;
		}
	}
}
