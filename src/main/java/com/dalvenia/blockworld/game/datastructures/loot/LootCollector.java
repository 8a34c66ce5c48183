package com.dalvenia.blockworld.game.datastructures.loot;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

public class LootCollector {
	static final float animationSize = 0.25f;
	// the middle of the screen, so the icon flies straight from the centre
	static final float animationTargetX = 0.5f;

	final GameEngine gameEngine;
	final LootManager lootManager;

	public LootCollector(GameEngine gameEngine, LootManager lootManager) {
		this.gameEngine = gameEngine;
		this.lootManager = lootManager;
	}

	/** Called every game step: pending loot goes into the inventory, with an animation and a notification. */
	public void perform() {
		// Adding to pendingLoot while this loop runs would throw ConcurrentModificationException.
		for (InventoryObject loot : lootManager.pendingLoot) {
			GenericItem item = gameEngine.itemManager.get(loot.itemId);
			// Not a restore, so looted items count in the statistics and collect quests.
			gameEngine.inventoryManager.add(loot);
			// Locked because the render thread reads the animation list.
			synchronized (gameEngine.renderDataSynchronizer) {
				gameEngine.renderDataSynchronizer.lootCollectionAnimations.add(new LootCollectAnimation(item.icon, animationSize, animationTargetX));
			}
			// The cast drops any fraction; loot from addMobLoot is always a whole number.
			gameEngine.messageManager.addNotificationMessage("Loot: " + (int) loot.count + " x " + item.name, R.drawable.hud_message_plus);
		}
		// Cleared after the loop, not inside it; inventoryManager.add keeps its own entries, so
		// the inventory does not change.
		lootManager.pendingLoot.clear();
	}
}
