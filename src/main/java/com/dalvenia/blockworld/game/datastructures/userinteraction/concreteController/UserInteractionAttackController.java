/*
 * Hits the player's selected mob with the selected item's damage while the action is held, then
 * plays a sound and a vibration. Blocks and use items hit without being spent; any other item must
 * pass usePrecondition and then gets usePostAction, such as durability wear.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.userinteraction.AbstractUserInteractionController;

/**
 * Hits the selected mob with the selected item's damage, at most once per attackCooldown.
 */
public class UserInteractionAttackController extends AbstractUserInteractionController {
	static final long attackCooldown = 400000000L; // 400 ms

	public UserInteractionAttackController(GameEngine gameEngine) {
		super(gameEngine);
	}

	@Override
	public void updateAction() {
		GenericMob mob = gameEngine.player.selectedMob;
		// A mob that has died or left mobManager.mobs can still be the selected one; it is
		// skipped.
		if (mob == null || mob.health <= 0 || !gameEngine.mobManager.mobs.contains(mob)) return;
		// lastAction is also stamped by building and mining, so any recent action delays the next
		// hit too.
		if (System.nanoTime() - gameEngine.player.lastAction < attackCooldown) return;

		InventoryObject inventoryObject = gameEngine.inventoryManager.getSelectedItem();
		GenericItem item = gameEngine.itemManager.get(inventoryObject.itemId);
		// blocks and potions are not spent on a hit
		boolean useItem = item.type != 2 && item.type != 5;
		if (useItem && !item.usePrecondition(inventoryObject, gameEngine)) return;

		gameEngine.player.lastAction = System.nanoTime();
		mob.getAttacked(gameEngine, item.damage);
		gameEngine.soundManager.playSound(R.raw.attack, 1f);
		gameEngine.vibrationManager.touch();
		if (useItem) {
			item.usePostAction(inventoryObject, gameEngine);
		}
	}
}
