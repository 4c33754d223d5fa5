/*
 * Holds three public float coordinates; the constructor without arguments starts all of them at
 * zero.
 */
package com.norletra.core.scene;

/**
 * Vector3d class presents 3 dimensional vector
 */
public class Vector3d {
	public float x;
	public float y;
	public float z;

	public Vector3d() {
		x = 0;
		y = 0;
		z = 0;
	}
	
	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
