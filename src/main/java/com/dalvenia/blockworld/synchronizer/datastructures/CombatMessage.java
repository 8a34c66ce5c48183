package com.dalvenia.blockworld.synchronizer.datastructures;

/**
 * Text that rises from the middle of the screen and fades. style picks the colour (1 white,
 * 3 red, 4 light blue, 5 green), scale multiplies the font size; MessageManager passes them as
 * "color" and "brightnessFactor". The animation starts delay ms after timestamp.
 */
public class CombatMessage {
	public String text;
	public int style;
	public float scale;
	public long delay;
	public long timestamp;
	/** Horizontal jitter in unscaled HUD units. */
	public float randomOffset;

	public CombatMessage(String text, int style, float scale, long delay) {
		this.text = text;
		this.style = style;
		this.scale = scale;
		this.delay = delay;
		// A nanoTime value; compare it only with other System.nanoTime() readings, never with
		// wall-clock time.
		this.timestamp = System.nanoTime();
		// Uniform between -30 and +30; for example, Math.random() returning 0.75 gives 15.
		this.randomOffset = (float) (Math.random() * 60 - 30);
	}
}
