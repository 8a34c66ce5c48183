package com.dalvenia.blockworld.entities.crafting;

import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * One recipe: the ingredients are used up to make the result, from the required player level on.
 */
public class CraftingRecipe {
	public InventoryObject result;
	public InventoryObject[] ingredients;
	public int levelRequired;

	/**
	 * The arrays are stored by reference, so later changes to the caller's array show up in the
	 * recipe.
	 */
	public CraftingRecipe(InventoryObject result, InventoryObject[] ingredients, int levelRequired) {
		this.result = result;
		this.ingredients = ingredients;
		this.levelRequired = levelRequired;
	}
}
