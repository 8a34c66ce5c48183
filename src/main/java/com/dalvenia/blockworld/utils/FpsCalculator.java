package com.dalvenia.blockworld.utils;

/**
 * Counts frames; fps holds the number of frames drawn in the last full second.
 */
public class FpsCalculator {

	public int fps = 0;
	int framesThisSecond = 0;
	long secondStart = System.nanoTime();

	public void addFrame() {
		framesThisSecond++;
		long now = System.nanoTime();
		// fps changes only once a full second has passed, so it reads 0 during the first second.
		if (now - secondStart >= 1000000000L) {
			fps = framesThisSecond;
			framesThisSecond = 0;
			secondStart = now;
		}
	}
}
