/*
 * Mutable record that copies an Android key or touch event into a compact form: type, action,
 * time, key code and coordinates. Instances are meant to be reused through an ArrayBlockingQueue
 * pool. A caller takes one, fills it with a useEvent method and calls returnToPool when done.
 * Fields not written by the last fill keep their old values: key events leave mX and mY, and touch
 * events leave mKeyCode.
 */
package com.norletra.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

public class InputEvent {
	// event types
	public static final byte EVENT_TYPE_KEY = 1;
	public static final byte EVENT_TYPE_TOUCH = 2;

	// event actions
	public static final int ACTION_KEY_DOWN = 1;
	public static final int ACTION_KEY_UP = 2;
	public static final int ACTION_TOUCH_DOWN = 3;
	public static final int ACTION_TOUCH_MOVE = 4;
	public static final int ACTION_TOUCH_UP = 5;

	public byte mEventType;
	public long mTime;
	public int mAction;
	public int mKeyCode;
	public float mX, mY;
	public ArrayBlockingQueue<InputEvent> mPool;

	public byte getType() {
		return mEventType;
	}

	public long getTime() {
		return mTime;
	}

	public int getAction() {
		return mAction;
	}

	public int getKeyCode() {
		return mKeyCode;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	/**
	 * Only records the pool that returnToPool uses; the constructor does not add the instance to
	 * it.
	 */
	public InputEvent(ArrayBlockingQueue<InputEvent> pool) {
		mPool = pool;
	}

	public void useEvent(KeyEvent event) {
		mEventType = EVENT_TYPE_KEY;

		int action = event.getAction();

		Debug.warn("InputEvent.useEvent", "====== event: " + action);
		// Key actions other than down and up become 0.
		switch (action) {
		case KeyEvent.ACTION_DOWN:
			Debug.warn("InputEvent.useEvent", "====== event DOWN");
			mAction = ACTION_KEY_DOWN;
			break;
		case KeyEvent.ACTION_UP:
			Debug.warn("InputEvent.useEvent", "====== event UP");
			mAction = ACTION_KEY_UP;
			break;
		default:
			Debug.warn("InputEvent.useEvent", "unknown key event: " + action);
			mAction = 0;
			break;
		}

		mTime = event.getEventTime();
		mKeyCode = event.getKeyCode();
	}

	public void useEvent(MotionEvent event) {
		mEventType = EVENT_TYPE_TOUCH;

		int action = event.getAction();

		// The raw getAction value is compared, so multi-touch pointer actions, which carry
		// pointer-index bits, fall to 0.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mAction = ACTION_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			mAction = ACTION_TOUCH_UP;
			break;
		case MotionEvent.ACTION_MOVE:
			mAction = ACTION_TOUCH_MOVE;
			break;
		default:
			mAction = 0;
			break;
		}

		mTime = event.getEventTime();
		// Coordinates are cut to whole pixels and then stored as floats; for example, 12.7 becomes
		// 12.0.
		mX = (int) event.getX();
		mY = (int) event.getY();
	}

	/**
	 * Historical samples are always recorded as moves; historyItem must be below the event's
	 * history size.
	 */
	public void useEventHistory(MotionEvent event, int historyItem) {
		mEventType = EVENT_TYPE_TOUCH;
		mAction = ACTION_TOUCH_MOVE;
		mTime = event.getHistoricalEventTime(historyItem);
		mX = (int) event.getHistoricalX(historyItem);
		mY = (int) event.getHistoricalY(historyItem);
	}

	public void returnToPool() {
		// ArrayBlockingQueue.add throws IllegalStateException when the queue is full.
		mPool.add(this);
	}
}
