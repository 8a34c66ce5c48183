/*
 * Auto-firing tool that only works at precision 3 or above, wears per use and throttles its error
 * notification.
 */
package com.dalvenia.blockworld.entities.items.tools;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

public class BlockLaserItem extends GenericItem {

	/**
	 * System.nanoTime of the last rejection notice, used to space out repeated messages.
	 */
	long lastNotavailabeMessage = 0L;
	
	public BlockLaserItem() {
		type = 1;
		this.name = "Block Laser";
		this.description = new String[] {
				"The Block Laser is a very mighty tool than can quickly laser blocks with the XS precision size. You can receive the Block Laser as a high level reward from Quest Medals."
		};
		this.icon = R.drawable.item_laser;
		this.target_range = 10;
		this.damage = 5.0f;
		this.durabilitiy = 10000;
		this.cast_duration = 5L;
		autoFire = true;
		requiresMana = false;
	}

	@Override
	public boolean usePrecondition(InventoryObject item, GameEngine engine) {
		// Precision 0 to 2 blocks use; the message names XS size for precision 3 and above.
		if(engine.inventoryManager.selectedPrecision < 3) {
			long now = System.nanoTime();
			// Shows the notice at most once every 500,000,000 ns (half a second), since auto-fire
			// can retry constantly.
			if(now - 500000000L > lastNotavailabeMessage) {
				engine.messageManager.addNotificationMessage("Block Laser only works in XS Size Mode", R.drawable.hud_message_error);
				lastNotavailabeMessage = System.nanoTime();
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void usePostAction(InventoryObject item, GameEngine engine) {
		DurabilityPerformer.performDurability(this, item, engine);
	}

	@Override
	public void select(InventoryObject invObj, GameEngine engine) {

	}

}
