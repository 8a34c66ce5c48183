package com.dalvenia.blockworld.game.datastructures.loot;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

import java.util.ArrayList;

/**
 * Loot dropped by killed mobs: the creator queues it, the collector hands it to the player in the
 * next game step.
 */
public class LootManager {
	/**
	 * Filled by lootCreator, emptied by lootCollector.perform.
	 */
	public final ArrayList<InventoryObject> pendingLoot = new ArrayList<InventoryObject>();
	public final LootCreator lootCreator;
	public final LootCollector lootCollector;

	public LootManager(GameEngine gameEngine) {
		// Both get this manager, so they share one pendingLoot list.
		lootCreator = new LootCreator(this);
		lootCollector = new LootCollector(gameEngine, this);
	}
}
