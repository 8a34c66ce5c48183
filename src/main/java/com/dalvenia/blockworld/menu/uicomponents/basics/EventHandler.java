package com.dalvenia.blockworld.menu.uicomponents.basics;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * Called on the game thread when a touch is released on its cell or button without a drag.
 */
public interface EventHandler {
	/**
	 * Handlers use the engine passed here; those in CraftingPage and QuestPage take it in place of
	 * the builder's parameter.
	 */
	void run(GameEngine gameEngine, PointerEvent event);
}
