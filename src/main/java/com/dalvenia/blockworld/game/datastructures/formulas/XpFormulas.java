package com.dalvenia.blockworld.game.datastructures.formulas;

/**
 * Level L starts at 50 * L * (L - 1) xp: level 1 at 0, level 2 at 100, level 3 at 300, level 10
 * at 4500, level 100 at 495000. Each level needs 100 xp more than the one before.
 */
public class XpFormulas {

	public static int getXpForLevel(int level) {
		// The result fits an int up to level 6554. 50 * 6554 * 6553 = 2147418100.
		return (int) xpForLevel(level);
	}

	public static int getLevel(int xp) {
		// estimate from the inverse, then settle on the exact level
		long level = Math.max(1, (long) Math.floor((1 + Math.sqrt(1 + 0.08 * Math.max(0, xp))) / 2));
		while (xpForLevel(level + 1) <= xp) level++;
		while (level > 1 && xpForLevel(level) > xp) level--;
		return (int) level;
	}

	static long xpForLevel(long level) {
		// Uses long so that large levels do not overflow during getLevel's search.
		return 50L * level * (level - 1);
	}

	/**
	 * 1 at equal levels, 10% more per level the mob is above the player (at most 1.5), 10% less per
	 * level below (0 at ten levels below).
	 */
	public static float getXpGainLevelDifferenceFactor(int playerLevel, int mobLevel) {
		// Example: player 5 and mob 8 give 1.3. Mob 10 would give 1.5, the cap. Mob 0 would give
		// 0.5.
		return Math.max(0f, Math.min(1.5f, 1f + 0.1f * (mobLevel - playerLevel)));
	}

	/**
	 * 1 at equal levels, 15% more per level the attacker is above the defender, 15% less per level
	 * below, never under 0.2.
	 */
	public static float getDamageLevelDifferenceFactor(int attackerLevel, int defenderLevel) {
		// Example: attacker 12 against defender 10 gives 1.3. Attacker 1 against defender 10 gives
		// 1 - 1.35, which is raised to the floor of 0.2.
		return Math.max(0.2f, 1f + 0.15f * (attackerLevel - defenderLevel));
	}
}
