package com.dalvenia.blockworld.rendering.datastructures.textrendering;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Makes anti-aliased text paints. Every call returns a new Paint, since callers change the ones
 * they get. The size is in pixels; colours are given r, g, b, a.
 */
public class PaintFactory {

	/**
	 * Opaque white, not bold.
	 */
	public static Paint getPaint(float textSize) {
		return getPaint(textSize, 255, 255, 255, 255, false);
	}

	public static Paint getPaint(float textSize, int r, int g, int b, int a) {
		return getPaint(textSize, r, g, b, a, false);
	}

	public static Paint getPaint(float textSize, int r, int g, int b, int a, boolean bold) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		// setARGB takes alpha first, while this method takes it last.
		paint.setARGB(a, r, g, b);
		if (bold) {
			// TextRenderer's cache key tells bold from regular by comparing the typeface with
			// Typeface.DEFAULT_BOLD.
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return paint;
	}
}
