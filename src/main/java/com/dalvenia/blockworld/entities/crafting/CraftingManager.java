/*
 * Builds a fixed table of crafting recipes in the constructor and answers lookups against it. Each
 * qAdd overload packs a level, a result item id and amount, and one to three ingredient id and
 * amount pairs into InventoryObjects, then forwards to add(level, result, ingredients), which
 * stores a CraftingRecipe. getAllRecipesWithItemId scans that list in insertion order.
 */
package com.dalvenia.blockworld.entities.crafting;

import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

import java.util.ArrayList;

public class CraftingManager {

	/**
	 * Filled only by the constructor through add; the list order is the order the qAdd calls run,
	 * and lookups return matches in that order.
	 */
	public ArrayList<CraftingRecipe> recipes = new ArrayList<>();

	public CraftingManager() {
		// Argument order is level, result id, result amount, then ingredient id and amount pairs;
		// this one needs level 12 and turns 1 of item 2000001 into 5 of item 12.
		qAdd(12, 12, 5, 2000001, 1);
		qAdd(12, 13, 5, 2000001, 1);
		qAdd(12, 14, 5, 2000001, 1);
		qAdd(12, 15, 5, 2000001, 1);
		qAdd(12, 16, 5, 2000001, 1);
		qAdd(12, 17, 5, 2000001, 1);
		qAdd(12, 18, 5, 2000001, 1);
		qAdd(12, 19, 5, 2000001, 1);
		qAdd(12, 20, 5, 2000001, 1);
		qAdd(12, 21, 5, 2000001, 1);
		qAdd(12, 22, 5, 2000001, 1);

		// Ingredient amounts can exceed one: here 10 of item 2000001 yield 1 of item 1000103 at
		// level 12.
		qAdd(18, 1000103, 1, 2000001, 10);

		qAdd(1, 2000008, 4, 5, 1);
		qAdd(1, 1000100, 1, 3, 1, 2000008, 1);
		qAdd(1, 3000100, 1, 3, 2, 2000008, 1);
		qAdd(3, 6, 4, 5, 1);
		qAdd(3, 9, 1, 8, 1, 3, 1);
		qAdd(4, 23, 3, 3, 3, 33, 1);
		qAdd(5, 34, 1, 3, 4);
		qAdd(5, 25, 1, 1, 1, 8, 1, 2000006, 5);
		qAdd(5, 3000101, 1, 2000000, 3, 2000008, 1);
		qAdd(5, 4000001, 1, 2000006, 1, 41, 1);
		qAdd(6, 2000010, 1, 2000003, 1, 2000008, 1);
		qAdd(7, 1000101, 1, 27, 1, 2000008, 1);
		qAdd(8, 3000102, 1, 27, 2, 2000008, 1);
		qAdd(10, 36, 1, 3, 4);
		qAdd(10, 39, 5, 8, 5, 2000010, 1);
		qAdd(10, 52, 1, 24, 2);
		qAdd(10, 4000002, 1, 2000006, 3, 41, 3);
		qAdd(11, 1000102, 1, 1000101, 1, 2000010, 10);
		qAdd(11, 53, 1, 52, 1, 1, 1);
		qAdd(11, 60, 1, 6, 1);
		qAdd(12, 3000103, 1, 3000102, 1, 2000010, 10);
		qAdd(12, 54, 1, 23, 2);
		qAdd(12, 4000004, 1, 2000006, 3, 24, 3);
		qAdd(13, 38, 4, 5, 1, 2000006, 1);
		qAdd(13, 49, 2, 34, 1);
		qAdd(13, 62, 1, 6, 1);
		qAdd(14, 43, 5, 42, 5, 2000010, 1);
		qAdd(14, 51, 1, 1, 3);
		qAdd(14, 55, 4, 5, 1);
		qAdd(14, 56, 4, 5, 1);
		qAdd(14, 57, 4, 5, 1);
		qAdd(14, 58, 4, 5, 1);
		qAdd(14, 59, 4, 5, 1);
		qAdd(15, 37, 1, 3, 6);
		qAdd(15, 35, 3, 8, 3, 2000003, 1);
		qAdd(15, 63, 1, 5, 1);
		qAdd(15, 4000003, 1, 2000006, 5, 41, 5);
		qAdd(16, 45, 1, 27, 2);
		qAdd(16, 50, 2, 34, 1);
		qAdd(16, 61, 1, 6, 1);
		qAdd(17, 44, 1, 42, 3);
		qAdd(17, 65, 1, 5, 1);
		qAdd(18, 47, 1, 27, 2);
		qAdd(18, 48, 2, 37, 1);
		qAdd(19, 46, 1, 27, 2);
		qAdd(19, 64, 1, 5, 1);

	}

	/**
	 * Quick add of a crafting recipe with one ingredient
	 */
	void qAdd(int level, int resultItem, int resultAmount, int input1Item, int input1Amount) {
		add(level, new InventoryObject(resultItem, resultAmount), new InventoryObject[] {
				new InventoryObject(input1Item, input1Amount)
		});
	}

	/**
	 * Quick add of a crafting recipe with two ingredients
	 */
	void qAdd(int level, int resultItem, int resultAmount, int input1Item, int input1Amount, int input2Item, int input2Amount) {
		add(level, new InventoryObject(resultItem, resultAmount), new InventoryObject[] {
				new InventoryObject(input1Item, input1Amount),
				new InventoryObject(input2Item, input2Amount)
		});
	}

	/**
	 * Quick add of a crafting recipe with three ingredients
	 */
	void qAdd(int level, int resultItem, int resultAmount, int input1Item, int input1Amount, int input2Item, int input2Amount, int input3Item, int input3Amount) {
		add(level, new InventoryObject(resultItem, resultAmount), new InventoryObject[] {
				new InventoryObject(input1Item, input1Amount),
				new InventoryObject(input2Item, input2Amount),
				new InventoryObject(input3Item, input3Amount)
		});
	}

	/**
	 * Quick add: level, result item id, then any number of ingredient item ids
	 */
	void add(int... params) {
		// params[0] is the level and params[1] the result id, so the ingredient array gets length
		// minus two slots. Two params give an empty array, and fewer throw
		// NegativeArraySizeException.
		InventoryObject[] ingredients = new InventoryObject[params.length - 2];
		for(int i=2; i<params.length; i++) {
			// Uses the single-argument InventoryObject constructor, so no amount is passed for
			// results or ingredients.
			ingredients[i-2] = new InventoryObject(params[i]);
		}
		add(params[0], new InventoryObject(params[1]), ingredients);
	}

	/**
	 * Add a crafting recipe with any number of ingredients
	 * @param levelRequired
	 * @param result
	 * @param ingredients
	 */
	void add(int levelRequired, InventoryObject result, InventoryObject[] ingredients) {
		// CraftingRecipe takes result, ingredients and level in a different order than this
		// method's parameters.
		recipes.add(new CraftingRecipe(result, ingredients, levelRequired));
	}
	
	public ArrayList<CraftingRecipe> getAllRecipesWithItemId(int itemId) {
		ArrayList<CraftingRecipe> result = new ArrayList<>();
		for(CraftingRecipe recipe : recipes) {
			// A recipe whose result matches is added without checking ingredients, so it appears
			// once even if the id is also an ingredient.
			if(recipe.result.itemId == itemId) {
				result.add(recipe);
			} else {
				for(InventoryObject inventoryObject : recipe.ingredients) {
					if(inventoryObject.itemId == itemId) {
						result.add(recipe);
						// Stops after the first matching ingredient so a repeated ingredient id
						// does not add the recipe twice. No match anywhere gives an empty list.
						break;
					}
				}
			}
		}
		return result;
	}
	
}
