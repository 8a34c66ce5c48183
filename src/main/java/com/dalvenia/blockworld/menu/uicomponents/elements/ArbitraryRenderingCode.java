package com.dalvenia.blockworld.menu.uicomponents.elements;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;

/**
 * Takes no room; runs its code at render time on the game thread. The code draws through
 * menuManager.menuRenderer with absolute GL coordinates.
 */
public class ArbitraryRenderingCode extends UiComponent {

	final Runnable code;

	public ArbitraryRenderingCode(Runnable code) {
		this.code = code;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		// Zero size, so it moves nothing else in either flow.
		return setBounds(left, top, 0, 0);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		// scrollTop is not passed on, so what the code draws does not move with the page.
		code.run();
	}
}
