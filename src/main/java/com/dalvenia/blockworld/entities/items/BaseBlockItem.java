/*
 * Placeable block item whose stack is used up in fractions set by the current precision.
 */
package com.dalvenia.blockworld.entities.items;

import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * A basic BlockItem without any special logic
 */
public class BaseBlockItem extends GenericItem {

    public BaseBlockItem(String name, int icon, int buildingMaterial, String description) {
        type = 2;
        this.name = name;
        this.icon = icon;
        this.build_material = buildingMaterial;
        target_range = 10;
        // A null description leaves whatever description the superclass field already holds.
        if(description != null) {
            // One string entry for base blocks is OK to keep it short
            this.description = new String[] {
                    description
            };
        }
    }

    @Override
    public boolean usePrecondition(InventoryObject item, GameEngine engine) {
        // The amount per use is 1/8^precision: precision 0 uses 1, 1 uses 0.125, 2 uses 0.015625.
        float amountToUse = (float) (1 / Math.pow(8, engine.inventoryManager.selectedPrecision));
        if(item.count >= amountToUse) {
            return true;
        }else{
            engine.messageManager.setStatusMessage("Not enough of "+name, 1000L);
        }
        return false;
    }

    @Override
    public void usePostAction(InventoryObject item, GameEngine engine) {
        float amountToUse = (float) (1 / Math.pow(8, engine.inventoryManager.selectedPrecision));
        item.count -= amountToUse;
        // Rounds to four decimals so a float residue such as 0.00004 counts as zero and the item
        // is removed.
        if(Math.round(item.count*10000)/10000f == 0) {
            engine.inventoryManager.remove(item);
        }
    }

    @Override
    public void select(InventoryObject invObj, GameEngine engine) {

    }

}
