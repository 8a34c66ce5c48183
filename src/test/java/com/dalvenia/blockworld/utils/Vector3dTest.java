/*
 * Tests Vector3d angles, subtraction and normalization, and AnimationProgressCalculator's
 * smoothstep clamping and its progress cap.
 */
package com.dalvenia.blockworld.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Vector3dTest {

	@Test
	public void angleBetweenIsInRadiansAndClamped() {
		Vector3d x = new Vector3d(1, 0, 0);
		assertEquals(Math.PI / 2, x.angleBetween(new Vector3d(0, 3, 0)), 1e-9);
		// Even a vector of length 1e-9 along x gives an angle of 0.
		assertEquals(0, x.angleBetween(new Vector3d(1e-9, 0, 0)), 1e-9);
		assertEquals(Math.PI, x.angleBetween(new Vector3d(-2, 0, 0)), 1e-9);
		// A null vector yields NaN rather than an exception.
		assertTrue(Double.isNaN(x.angleBetween(null)));
	}

	@Test
	public void subReturnsANewVectorAndNormalizeKeepsZero() {
		Vector3d a = new Vector3d(5, 5, 5);
		Vector3d d = a.sub(new Vector3d(2, 1, 5));
		assertEquals(5, a.x, 0);
		// (5,5,5) minus (2,1,5) is (3,4,0), so its length is sqrt(9+16) = 5.
		assertEquals(Math.sqrt(9 + 16), d.weight(), 1e-9);
		Vector3d zero = new Vector3d(0, 0, 0);
		// Normalizing a zero vector keeps its length at 0.
		zero.normalize();
		assertEquals(0, zero.weight(), 0);
		d.normalize();
		assertEquals(1, d.weight(), 1e-9);
	}

	@Test
	public void smoothstepClampsAndEases() {
		assertEquals(0f, AnimationProgressCalculator.smoothstep(0, 1, -3f), 0);
		// At t = 0.5, 3t²−2t³ = 0.75−0.25 = 0.5.
		assertEquals(0.5f, AnimationProgressCalculator.smoothstep(0, 1, 0.5f), 1e-6);
		assertEquals(1f, AnimationProgressCalculator.smoothstep(0, 1, 4f), 0);
		// The start time lies two seconds in the past, so progress is capped at 1.
		assertEquals(1f, AnimationProgressCalculator.calculateProgress(System.nanoTime() - 2000000000L, 500), 0);
	}
}
