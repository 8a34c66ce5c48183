package com.dalvenia.blockworld.game.datastructures.loot;

import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

public class LootCreator {
	final LootManager lootManager;

	public LootCreator(LootManager lootManager) {
		this.lootManager = lootManager;
	}

	/** Queues amount of itemId as loot of the killed mob. */
	public void addMobLoot(GenericMonster mob, int amount, int itemId) {
		// Only queued; the collector moves it into the inventory on its next perform.
		lootManager.pendingLoot.add(new InventoryObject(itemId, amount));
	}
}
