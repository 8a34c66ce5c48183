package com.dalvenia.blockworld.utils;

/**
 * An opaque RGB colour for menu labels.
 */
public class Color {

	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);

	/**
	 * The constructor sets only r, g and b; a starts at 255.
	 */
	public int r, g, b, a = 255;

	public Color(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
