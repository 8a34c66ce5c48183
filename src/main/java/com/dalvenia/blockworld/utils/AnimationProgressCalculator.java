package com.dalvenia.blockworld.utils;

public class AnimationProgressCalculator {

	/**
	 * Smooth Hermite step from 0 at edge0 to 1 at edge1, clamped outside.
	 */
	public static float smoothstep(float edge0, float edge1, float x) {
		// Example: edge0 0, edge1 10 and x 5 give t 0.5, and the result is also 0.5.
		float t = Math.max(0f, Math.min(1f, (x - edge0) / (edge1 - edge0)));
		return t * t * (3 - 2 * t);
	}

	/**
	 * Share of durationMs that has passed since startNanoTime, clamped to 0..1.
	 */
	public static float calculateProgress(long startNanoTime, long durationMs) {
		// Example: 250 ms gone of a 1000 ms duration gives 0.25; a start in the future clamps to
		// 0.
		float progress = (System.nanoTime() - startNanoTime) / 1000000f / durationMs;
		return Math.max(0f, Math.min(1f, progress));
	}
}
