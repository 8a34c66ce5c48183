/*
 * Fallback hand tool whose damage grows with player level; it never wears and is neither saved nor
 * dropped.
 */
package com.dalvenia.blockworld.entities.items.tools;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

public class DefaultHandItem extends GenericItem {

	public DefaultHandItem() {
		type = 1;
		this.name = "Your Hand";
		this.description = new String[] { "You can always count on your hand. It will never leave you, it can do nearly everything but it's rather ineffective." };
		this.icon = R.drawable.item_hand;
		this.target_range = 10;
		this.damage = 5.0f;
		this.saveable = false;
		this.dropable = false;
		this.manaEfficiencyFactor = 1.0f;
	}

	@Override
	public boolean usePrecondition(InventoryObject item, GameEngine engine) {
		// Recomputes damage before each use so a level change takes effect right away.
		select(item, engine);
		return true;
	}

	@Override
	public void usePostAction(InventoryObject item, GameEngine engine) {
	}

	@Override
	public void select(InventoryObject invObj, GameEngine engine) {
		// Damage is level plus 4: level 1 gives 5, level 10 gives 14.
		this.damage = engine.player.level - 1 + 5;
	}

}
