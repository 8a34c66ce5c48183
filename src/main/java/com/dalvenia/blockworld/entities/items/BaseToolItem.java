/*
 * Basic tool that can always be used, deals fixed damage of 10 and wears through
 * DurabilityPerformer after every use.
 */
package com.dalvenia.blockworld.entities.items;

import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.DurabilityPerformer;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * A basic ToolItem without any special logic
 */
public class BaseToolItem extends GenericItem {

    public BaseToolItem(String name, int icon) {
        type = 1;
        this.name = name;
        this.icon = icon;
        target_range = 10;
        damage = 10.0f;
    }

    @Override
    public boolean usePrecondition(InventoryObject item, GameEngine engine) {
        // No checks, so use never fails here.
        return true;
    }

    @Override
    public void usePostAction(InventoryObject item, GameEngine engine) {
        // All wear handling is delegated; this class sets no durability value itself.
        DurabilityPerformer.performDurability(this, item, engine);
    }

    @Override
    public void select(InventoryObject invObj, GameEngine engine) {

    }

}
