package com.norletra.core;

import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Vector3d;

/**
 * A menu button made of scene nodes. It shows its normal node, and its hover node while a finger
 * that went down on it is over it. The handler hears onDown when the finger goes down on the
 * item, onMove while it moves and onUp when it is released over the item; a release elsewhere
 * fires nothing. Position, alpha and the item's modifiers move and fade all of its nodes; its
 * size is the normal node's.
 */
public class MenuItem extends SceneNode {
	
	private SceneNode mNormal;
	private SceneNode mHover;
	private SceneNode[] mNodes;
	private MenuHandler mHandler;
	// A finger went down on the item and is not up yet.
	private boolean mTouched;
	// That finger is over the item now.
	private boolean mInside;
	
	public MenuItem(SceneNode normal, SceneNode hover, SceneNode pressed, MenuHandler handler) {
		super(new Vector3d(normal.getCoordsX(), normal.getCoordsY(), 0));
		mNormal = normal;
		mHover = hover;
		mNodes = new SceneNode[] {normal, hover, pressed};
		mHandler = handler;
		mTouched = false;
		mInside = false;
		calcBounds();
	}
	
	
	public boolean onTouchEvent(InputEvent event) {
		boolean inside = isCollisionPoint(event.getX(), event.getY());
		
		switch (event.getAction()) {
		case InputEvent.ACTION_TOUCH_DOWN:
			if (!inside) {
				return false;
			}
			mTouched = true;
			mInside = true;
			mHandler.onDown();
			return true;
			
		case InputEvent.ACTION_TOUCH_MOVE:
			if (!mTouched) {
				return false;
			}
			mInside = inside;
			mHandler.onMove();
			return true;
			
		case InputEvent.ACTION_TOUCH_UP:
			if (!mTouched) {
				return false;
			}
			mTouched = false;
			mInside = false;
			if (inside) {
				mHandler.onUp();
			}
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Forgets a touch in progress, so the normal node shows again.
	 */
	void cancelTouch() {
		mTouched = false;
		mInside = false;
	}
	
	
	@Override
	public int onUpdate() {
		return getShownNode().update();
	}
	
	
	@Override
	public int onRender() {
		if (isVisible()) {
			getShownNode().render();
		}
		return 0;
	}
	
	
	@Override
	public void setCoordsX(float x) {
		super.setCoordsX(x);
		for (SceneNode node : mNodes) {
			node.setCoordsX(x);
		}
	}
	
	
	@Override
	public void setCoordsY(float y) {
		super.setCoordsY(y);
		for (SceneNode node : mNodes) {
			node.setCoordsY(y);
		}
	}
	
	
	@Override
	public void setCoordsXY(float x, float y) {
		super.setCoordsXY(x, y);
		for (SceneNode node : mNodes) {
			node.setCoordsXY(x, y);
		}
	}
	
	
	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		for (SceneNode node : mNodes) {
			node.setAlpha(alpha);
		}
	}
	
	
	@Override
	public int getWidth() {
		return mNormal.getWidth();
	}
	
	
	@Override
	public int getHeight() {
		return mNormal.getHeight();
	}
	
	
	private SceneNode getShownNode() {
		return mInside ? mHover : mNormal;
	}
}
