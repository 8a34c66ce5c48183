package com.dalvenia.blockworld.entities.items.tools;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * Mining hammer with 100 durability that wears via DurabilityPerformer on each use and always
 * passes its use check.
 */
public class IronHammerItem extends GenericItem {

	public IronHammerItem() {
		type = 1;
		this.name = "Iron Hammer";
		this.description = new String[] {
				"The Iron Hammer is a strong tool that allows you to mine faster."
		};
		this.icon = R.drawable.item_ironhammer;
		this.target_range = 10;
		this.damage = 5.0f;
		// Twice the Working Hammer's 50 and less than the Tempered Iron Hammer's 250.
		this.durabilitiy = 100;
		// Lower than the Working Hammer's 0.5.
		this.manaEfficiencyFactor = 0.4f;
	}

	@Override
	public boolean usePrecondition(InventoryObject item, GameEngine engine) {
		// select is empty here, so this call has no effect and use is always allowed.
		select(item, engine);
		return true;
	}

	@Override
	public void usePostAction(InventoryObject item, GameEngine engine) {
		// Wear is applied only after a use, never in the precondition.
		DurabilityPerformer.performDurability(this, item, engine);
	}

	@Override
	public void select(InventoryObject invObj, GameEngine engine) {
		
	}

}
