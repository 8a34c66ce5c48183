package com.dalvenia.blockworld.game.datastructures.inventory;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;

/**
 * Wear lives in the fractional count: each use of an item with durabilitiy d takes 1/d, so a
 * stack of 2 hammers with d = 50 lasts 100 uses. Counts are compared rounded to four decimals.
 */
public class DurabilityPerformer {

	/**
	 * Items with durabilitiy 0 or below never wear. Example: d = 50 takes 0.02 per use, so a count
	 * of 2 falls to 1 after 50 uses.
	 */
	public static void performDurability(GenericItem item, InventoryObject inventoryObject, GameEngine gameEngine) {
		if (item.durabilitiy <= 0) return;
		// Rounding drops float drift: a count that should be 1 but reads 1.0000001 would keep ceil
		// at 2 and hide the break.
		float before = round(inventoryObject.count);
		inventoryObject.count -= 1f / item.durabilitiy;
		float after = round(inventoryObject.count);
		// True only when a whole unit is used up, for example 1.02 to 1.0, where ceil falls from 2
		// to 1.
		if (Math.ceil(after) < Math.ceil(before)) {
			gameEngine.messageManager.addNotificationMessage("Your " + item.name + " broke!", R.drawable.hud_message_info);
		}
		// remove also returns without removing when the item is not dropable.
		if (after <= 0) {
			gameEngine.inventoryManager.remove(inventoryObject);
		}
	}

	/**
	 * Takes a whole unit, whatever the item's durability.
	 */
	public static void removeOne(GenericItem item, InventoryObject inventoryObject, GameEngine gameEngine) {
		inventoryObject.count -= 1;
		if (round(inventoryObject.count) <= 0) {
			gameEngine.inventoryManager.remove(inventoryObject);
		}
	}

	/**
	 * Four decimals, for example 0.99996 becomes 1.0.
	 */
	static float round(float count) {
		return Math.round(count * 10000) / 10000f;
	}
}
