/*
 * Shows one drawable at the size given to the constructor. Layout ignores the available width and
 * records that fixed box. Render turns the page-space box into a GL lower edge before drawing.
 */
package com.dalvenia.blockworld.menu.uicomponents.elements;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;

/**
 * A drawable at a fixed size.
 */
public class ImageElement extends UiComponent {

	final int drawable;
	final float imageWidth;
	final float imageHeight;

	public ImageElement(int drawable, float width, float height) {
		this.drawable = drawable;
		this.imageWidth = width;
		this.imageHeight = height;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		return setBounds(left, top, imageWidth, imageHeight);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		// screenY gets the box height, so the drawable's bottom edge lands on the GL y of the
		// box's lower side.
		gameEngine.menuManager.menuRenderer.drawImage(drawable, left, screenY(gameEngine, top, height, scrollTop), width, height);
	}
}
