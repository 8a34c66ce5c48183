/*
 * Splits the text into lines for one width and keeps them, so later layout calls with the same
 * width skip the measuring. Render draws each stored line one lineHeight below the previous one,
 * turning each row into GL coordinates.
 */
package com.dalvenia.blockworld.menu.uicomponents.elements;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;

import java.util.ArrayList;

/**
 * Text wrapped at word boundaries within min(maxWidth, available width). bold draws it with a bold
 * copy of the paint.
 */
public class TextParagraph extends UiComponent {

	public float maxWidth = Float.MAX_VALUE;

	final String text;
	final Paint paint;
	final float lineHeight;
	final ArrayList<String> lines = new ArrayList<String>();
	float wrappedWidth = -1;
	float textWidth = 0;

	public TextParagraph(String text, Paint paint, boolean bold) {
		this.text = text;
		if (bold) {
			paint = new Paint(paint);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		this.paint = paint;
		// Line spacing is fixed when the paragraph is built; a 20 px paint gives 25 px lines.
		this.lineHeight = paint.getTextSize() * 1.25f;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		float w = Math.min(maxWidth, availableWidth);
		// wrappedWidth starts at -1, so the first layout always wraps.
		if (w != wrappedWidth) {
			wrap(w);
		}
		return setBounds(left, top, textWidth, lines.size() * lineHeight);
	}

	void wrap(float w) {
		wrappedWidth = w;
		lines.clear();
		textWidth = 0;
		String line = "";
		for (String word : text.split(" ")) {
			String candidate = line.length() == 0 ? word : line + " " + word;
			// A word on an empty line is always taken, so a word wider than w gets its own line
			// instead of leaving an empty one.
			if (line.length() > 0 && paint.measureText(candidate) > w) {
				addLine(line);
				line = word;
			} else {
				line = candidate;
			}
		}
		addLine(line);
	}

	void addLine(String line) {
		lines.add(line);
		// The width is capped at the wrap width, so one overlong word cannot make the paragraph
		// wider than w.
		textWidth = Math.max(textWidth, Math.min(wrappedWidth, paint.measureText(line)));
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		for (int i = 0; i < lines.size(); i++) {
			gameEngine.menuManager.menuRenderer.drawText(lines.get(i), left, screenY(gameEngine, top + i * lineHeight, lineHeight, scrollTop), paint, 1f, 2, false);
		}
	}
}
