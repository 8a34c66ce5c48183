package com.dalvenia.blockworld.utils;

public class MemoryHelper {

	/**
	 * Asks for a garbage collection.
	 */
	public static void runGC() {
		// Only a hint; the runtime may skip the collection or delay it.
		System.gc();
	}
}
