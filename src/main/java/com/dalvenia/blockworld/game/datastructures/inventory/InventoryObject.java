package com.dalvenia.blockworld.game.datastructures.inventory;

/**
 * An item id with a fractional count: blocks used at precision p take 1/8^p, tools wear by
 * 1/durabilitiy per use.
 */
public class InventoryObject {
	public int itemId;
	/**
	 * Fractional; a whole block is 1, a cell at level 1 is 1/8.
	 */
	public float count;

	/**
	 * A single whole unit.
	 */
	public InventoryObject(int itemId) {
		this(itemId, 1f);
	}

	public InventoryObject(int itemId, float count) {
		this.itemId = itemId;
		this.count = count;
	}
}
