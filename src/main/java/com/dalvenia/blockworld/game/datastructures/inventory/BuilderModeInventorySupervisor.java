package com.dalvenia.blockworld.game.datastructures.inventory;

import com.dalvenia.blockworld.game.GameEngine;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builder mode: the player has every block type.
 */
public class BuilderModeInventorySupervisor {
	/**
	 * Large enough that a builder never runs out in practice; fillInventory sets it again on each
	 * call.
	 */
	static final float builderModeCount = 9999f;

	final GameEngine gameEngine;

	public BuilderModeInventorySupervisor(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	/** Every block item (type 2) in id order, with a count that lasts a long time. */
	public void fillInventory() {
		ArrayList<Integer> itemIds = new ArrayList<Integer>(gameEngine.itemManager.itemMap.keySet());
		// The map's key order is not relied on, so the ids are sorted to give a fixed inventory
		// order.
		Collections.sort(itemIds);
		for (int itemId : itemIds) {
			if (gameEngine.itemManager.itemMap.get(itemId).type == 2) {
				// restore = true sets the count to builderModeCount instead of adding to it, so
				// calling this again does not stack, and no collect quest is fulfilled.
				gameEngine.inventoryManager.add(new InventoryObject(itemId, builderModeCount), true);
			}
		}
	}
}
