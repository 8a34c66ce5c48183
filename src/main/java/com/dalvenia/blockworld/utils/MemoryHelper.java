package com.dalvenia.blockworld.utils;

public class MemoryHelper {

	static long lastRun = 0;

	/**
	 * Asks for a garbage collection, at most once every 5 seconds.
	 */
	public static void runGC() {
		long now = System.nanoTime();
		if (now - lastRun > 5000000000L) {
			lastRun = now;
			System.gc();
		}
	}
}
