package com.dalvenia.blockworld.synchronizer.datastructures;

/**
 * Text shown in the middle of the screen until endTime (a System.nanoTime() deadline).
 */
public class StatusMessage {
	public String text;
	public long endTime;

	public StatusMessage(String text, long endTime) {
		this.text = text;
		// Test for expiry against System.nanoTime(), not against currentTimeMillis.
		this.endTime = endTime;
	}
}
