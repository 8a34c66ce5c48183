package com.dalvenia.blockworld.game.datastructures.quest.statistics;

/**
 * count: the amount of an item received in total; max: the most held at one time.
 */
public class InventoryItemStatistic {
	/**
	 * Fractional, since mined cells add 1/8^level.
	 */
	public float count;
	public float max;

	public InventoryItemStatistic(float count, float max) {
		this.count = count;
		this.max = max;
	}
}
