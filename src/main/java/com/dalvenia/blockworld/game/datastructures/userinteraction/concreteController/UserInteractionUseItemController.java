/*
 * Uses the selected type-5 item once per press. The first updateAction sets used and calls
 * usePostAction if usePrecondition passes; later steps of the same press do nothing.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController;

import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.userinteraction.AbstractUserInteractionController;

/**
 * Uses the selected use item (type 5, e.g. a potion) once per press.
 */
public class UserInteractionUseItemController extends AbstractUserInteractionController {
	boolean used = false;

	public UserInteractionUseItemController(GameEngine gameEngine) {
		super(gameEngine);
	}

	@Override
	public void updateAction() {
		InventoryObject inventoryObject = gameEngine.inventoryManager.getSelectedItem();
		GenericItem item = gameEngine.itemManager.get(inventoryObject.itemId);
		if (used || item.type != 5) return;
		// Set before the precondition, so a failed use is not retried while the button stays held.
		used = true;
		if (item.usePrecondition(inventoryObject, gameEngine)) {
			item.usePostAction(inventoryObject, gameEngine);
		}
	}
}
