package com.dalvenia.blockworld.entities.items.tools;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * Basic hammer with 50 durability and a manaEfficiencyFactor of 0.5, the lowest durability and
 * highest factor of the three hammers, worn down by DurabilityPerformer per use.
 */
public class WorkingHammerItem extends GenericItem {

	public WorkingHammerItem() {
		type = 1;
		this.name = "Working Hammer";
		this.description = new String[] {
				"The Working Hammer is a simple tool used for mining and crafting. You should always carry some of them with you."
		};
		this.icon = R.drawable.item_workinghammer;
		this.target_range = 10;
		this.damage = 5.0f;
		this.durabilitiy = 50;
		this.manaEfficiencyFactor = 0.5f;
	}

	@Override
	public boolean usePrecondition(InventoryObject item, GameEngine engine) {
		// select is empty, so the call changes nothing and every use attempt passes.
		select(item, engine);
		return true;
	}

	@Override
	public void usePostAction(InventoryObject item, GameEngine engine) {
		// Same wear path as the other hammers; with 50 durability it runs out soonest.
		DurabilityPerformer.performDurability(this, item, engine);
	}

	@Override
	public void select(InventoryObject invObj, GameEngine engine) {

	}

}
