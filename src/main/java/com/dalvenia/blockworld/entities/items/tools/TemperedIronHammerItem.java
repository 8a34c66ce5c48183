package com.dalvenia.blockworld.entities.items.tools;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * Upgraded hammer with 250 durability and a manaEfficiencyFactor of 0.35; each use wears it via
 * DurabilityPerformer and its use check always passes.
 */
public class TemperedIronHammerItem extends GenericItem {

	public TemperedIronHammerItem() {
		type = 1;
		this.name = "Tempered Iron Hammer";
		this.description = new String[] {
				"This iron hammer got improved by fire that makes it even stronger."
		};
		this.icon = R.drawable.item_ironhammer_tempered;
		this.target_range = 10;
		this.damage = 5.0f;
		// Highest durability of the three hammers: 250 against the Iron Hammer's 100 and the
		// Working Hammer's 50.
		this.durabilitiy = 250;
		this.manaEfficiencyFactor = 0.35f;
	}

	@Override
	public boolean usePrecondition(InventoryObject item, GameEngine engine) {
		// select does nothing in this class, so the precondition reduces to returning true.
		select(item, engine);
		return true;
	}

	@Override
	public void usePostAction(InventoryObject item, GameEngine engine) {
		// Wear is handled only after a successful use.
		DurabilityPerformer.performDurability(this, item, engine);
	}

	@Override
	public void select(InventoryObject invObj, GameEngine engine) {

	}

}
