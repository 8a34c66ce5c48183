package com.dalvenia.blockworld.game.datastructures.formulas;

/**
 * Level 1 has 100 health and 30 mana; every level adds 20 health and 5 mana.
 */
public class HealthFormulas {

	public static float getMaximumHealth(int level) {
		// Example: level 5 gives 100 + 80 = 180.
		return 100f + 20f * (level - 1);
	}

	public static float getMaximumMana(int level) {
		// Example: level 5 gives 30 + 20 = 50.
		return 30f + 5f * (level - 1);
	}
}
