package com.norletra.core.scene;

/**
 * Vector2d class presents 2 dimensional vector
 */
public class Vector2d {
	/**
	 * x coordinate of the vector
	 */
	public float x;
	/**
	 * y coordinate of the vector
	 */
	public float y;

	/**
	 * Default constructor
	 * Coordinates set to 0x0
	 */
	public Vector2d() {
		// The fields are public and read directly, e.g. as the text offset in TextButton.
		x = 0;
		y = 0;
	}
	
	/**
	 * Constructor with parameters
	 * @param x x coordinate for the vector
	 * @param y y coordinate for the vector
	 */
	public Vector2d(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
