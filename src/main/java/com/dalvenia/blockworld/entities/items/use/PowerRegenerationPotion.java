package com.dalvenia.blockworld.entities.items.use;

import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * Item type 5. Using it multiplies the power (mana) regeneration by effect for three minutes
 * and uses up one potion.
 */
public class PowerRegenerationPotion extends GenericItem {

  final float effect;

  public PowerRegenerationPotion(String name, int icon, float effect) {
    type = 5;
    this.name = name;
    this.icon = icon;
    this.effect = effect;
    // Math.round((effect - 1) * 100) shows 1.5 as 50% and 2.0 as 100%. An effect below 1 would
    // show a negative number.
    description = new String[] {"Raises your power regeneration by " + Math.round((effect - 1) * 100) + "% for three minutes."};
  }

  @Override
  public boolean usePrecondition(InventoryObject pInventoryObject, GameEngine pGameEngine) {
    // select() does nothing, so this always returns true and the potion can always be used.
    select(pInventoryObject, pGameEngine);
    return true;
  }

  @Override
  public void usePostAction(InventoryObject pInventoryObject, GameEngine pGameEngine) {
    // three minutes in ns; a new potion replaces a running one
    long duration = 180000000000L;
    // 180000000000 ns is 180 s. The buff is added before one potion is taken from the stack.
    pGameEngine.buffManager.addBuff(Buff.BUFFCLASS_POWERREGENERATION, effect, duration);
    DurabilityPerformer.removeOne(this, pInventoryObject, pGameEngine);
  }

  @Override
  public void select(InventoryObject pInventoryObject, GameEngine pGameEngine) {

  }
}
