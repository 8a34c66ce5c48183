/*
 * Sorts crafting recipes by ascending levelRequired.
 */
package com.dalvenia.blockworld.entities.crafting;

import com.dalvenia.blockworld.game.GameEngine;

import java.util.Comparator;

/**
 * Orders recipes by the required level, lowest first.
 */
public class CraftingRecipeByLevelComparator implements Comparator<CraftingRecipe> {
	final GameEngine gameEngine;

	public CraftingRecipeByLevelComparator(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	@Override
	public int compare(CraftingRecipe a, CraftingRecipe b) {
		// Integer.compare cannot overflow as subtraction could. Equal levels give 0, leaving tie
		// order to the sort that uses it.
		return Integer.compare(a.levelRequired, b.levelRequired);
	}
}
