package com.dalvenia.blockworld.menu.uicomponents.elements;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;

/**
 * An empty spacer: its height counts in a vertical flow, its width in a horizontal one.
 */
public class FreeSpaceElement extends UiComponent {

	final float spaceWidth;
	final float spaceHeight;

	public FreeSpaceElement(float width, float height) {
		this.spaceWidth = width;
		this.spaceHeight = height;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		// The size is fixed. availableWidth is not consulted in either flow.
		return setBounds(left, top, spaceWidth, spaceHeight);
	}
}
