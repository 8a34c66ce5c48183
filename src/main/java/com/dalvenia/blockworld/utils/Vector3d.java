package com.dalvenia.blockworld.utils;

public class Vector3d {

	public double x, y, z;

	public Vector3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3d resetTo(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		// Returns this, so calls can be chained; no new vector is created.
		return this;
	}

	/**
	 * Euclidean length.
	 */
	public double weight() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Angle to the other vector in radians; NaN for a null or zero vector.
	 */
	public double angleBetween(Vector3d other) {
		if (other == null) {
			return Double.NaN;
		}
		double cos = (x * other.x + y * other.y + z * other.z) / (weight() * other.weight());
		// The clamp keeps rounding, such as a cosine of 1.0000000002 for parallel vectors, from
		// making acos return NaN.
		return Math.acos(Math.max(-1, Math.min(1, cos)));
	}

	public void normalize() {
		double length = weight();
		// A zero vector is left unchanged rather than turning into NaN.
		if (length > 0) {
			x /= length;
			y /= length;
			z /= length;
		}
	}

	public Vector3d getCopy() {
		return new Vector3d(x, y, z);
	}

	/**
	 * Returns this minus the other vector as a new vector; this one is not changed.
	 */
	public Vector3d sub(Vector3d other) {
		return new Vector3d(x - other.x, y - other.y, z - other.z);
	}
}
