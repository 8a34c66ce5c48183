/*
 * Mutable 2D vector; normalize scales it to length one in place and leaves a zero vector
 * unchanged.
 */
package com.dalvenia.blockworld.utils;

public class Vector2d {

	public double x, y;

	public Vector2d(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void normalize() {
		double length = Math.sqrt(x * x + y * y);
		if (length > 0) {
			x /= length;
			y /= length;
		}
	}
}
