/*
 * Defines a consumable item that gives the player the ghost buff at strength 1.0 when used, then
 * consumes one unit of the item through DurabilityPerformer. Use is always allowed, because
 * usePrecondition only calls select, which does nothing here, and returns true.
 */
package com.dalvenia.blockworld.entities.items.use;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

public class GhostPotion extends GenericItem {

  public GhostPotion() {
    type = 5;
    name = "Ghost Potion";
    description = new String[] {"Turns you into a ghost for a minute."};
    icon = R.drawable.item_potion_ghost;
  }

  @Override
  public boolean usePrecondition(InventoryObject pInventoryObject, GameEngine pGameEngine) {
    select(pInventoryObject, pGameEngine);
    return true;
  }

  @Override
  public void usePostAction(InventoryObject pInventoryObject, GameEngine pGameEngine) {
    // 60,000,000,000 equals 60 seconds if counted in nanoseconds, which matches the one-minute
    // description.
    long duration = 60000000000L;
    pGameEngine.buffManager.addBuff(Buff.BUFFCLASS_GHOST, 1.0f, duration);
    DurabilityPerformer.removeOne(this, pInventoryObject, pGameEngine);

  }

  @Override
  public void select(InventoryObject pInventoryObject, GameEngine pGameEngine) {

  }
}
