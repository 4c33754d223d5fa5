package com.norletra.core;

import com.norletra.core.scene.SceneNode;

import java.util.Vector;

/**
 * A set of MenuItems that are updated, rendered and touched together. With POSITION_CENTER the
 * items form one column centred on the screen, moved by the offset and spaced by the vertical
 * items offset, with the title centred above it; with POSITION_FREE every item stays where it was
 * put. The layout is applied as soon as anything it depends on is set.
 */
public class Menu {
	
	public static final int POSITION_CENTER = 4;
	public static final int POSITION_FREE = 9;
	
	private Vector<SceneNode> mItems;
	private int mPositionType;
	private float mOffsetX;
	private float mOffsetY;
	private int mVerticalItemsOffset;
	private SceneNode mTitle;
	private float mTitleOffsetX;
	private float mTitleOffsetY;
	private boolean mRenderTitle;
	
	public Menu() {
		mItems = new Vector<SceneNode>();
		mPositionType = POSITION_FREE;
		mOffsetX = 0;
		mOffsetY = 0;
		mVerticalItemsOffset = 0;
		mTitle = null;
		mRenderTitle = true;
	}
	
	
	public void addItem(MenuItem item) {
		mItems.add(item);
		layout();
	}
	
	
	public void replaceItem(int index, MenuItem item) {
		mItems.set(index, item);
		layout();
	}
	
	
	public Vector<SceneNode> getNodes() {
		return mItems;
	}
	
	
	public void update() {
		for (SceneNode item : mItems) {
			item.update();
		}
	}
	
	
	public void render() {
		if (mTitle != null && mRenderTitle) {
			mTitle.render();
		}
		for (SceneNode item : mItems) {
			item.render();
		}
	}
	
	
	/**
	 * Shows every item in its normal state again.
	 */
	public void show() {
		for (SceneNode item : mItems) {
			((MenuItem) item).cancelTouch();
			item.show();
		}
	}
	
	
	/**
	 * True when an item took the touch.
	 */
	public boolean onTouchEvent(InputEvent event) {
		for (int i = 0; i < mItems.size(); i++) {
			if (((MenuItem) mItems.get(i)).onTouchEvent(event)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * True while an item is still animated by a modifier.
	 */
	public boolean areModifiersActive() {
		for (SceneNode item : mItems) {
			if (item.areModifiersActive()) {
				return true;
			}
		}
		return false;
	}
	
	
	public void setPositionType(int positionType) {
		mPositionType = positionType;
		layout();
	}
	
	
	public void setOffset(float x, float y) {
		mOffsetX = x;
		mOffsetY = y;
		layout();
	}
	
	
	public float getOffsetY() {
		return mOffsetY;
	}
	
	
	public void setVerticalItemsOffset(int offset) {
		mVerticalItemsOffset = offset;
		layout();
	}
	
	
	public void setTitle(SceneNode title) {
		mTitle = title;
		layout();
	}
	
	
	public void setTitleOffset(float x, float y) {
		mTitleOffsetX = x;
		mTitleOffsetY = y;
		layout();
	}
	
	
	public void setRenderTitle(boolean renderTitle) {
		mRenderTitle = renderTitle;
	}
	
	
	/**
	 * Height of the column: the items and the spaces between them.
	 */
	public int getMenuHeight() {
		int height = 0;
		for (SceneNode item : mItems) {
			height += item.getHeight();
		}
		if (mItems.size() > 1) {
			height += (mItems.size() - 1) * mVerticalItemsOffset;
		}
		return height;
	}
	
	
	private void layout() {
		if (mPositionType != POSITION_CENTER) {
			return;
		}
		
		float y = (Renderer.getHeight() - getMenuHeight()) / 2 + mOffsetY;
		if (mTitle != null) {
			mTitle.setCoordsXY((Renderer.getWidth() - mTitle.getWidth()) / 2 + mTitleOffsetX,
					y - mTitle.getHeight() + mTitleOffsetY);
		}
		for (SceneNode item : mItems) {
			item.setCoordsXY((Renderer.getWidth() - item.getWidth()) / 2 + mOffsetX, y);
			y += item.getHeight() + mVerticalItemsOffset;
		}
	}
}
