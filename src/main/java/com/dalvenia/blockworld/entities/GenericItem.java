package com.dalvenia.blockworld.entities;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * Base of every inventory item. Type 1 = tool, 2 = block, 5 = use item.
 */
public abstract class GenericItem {
	/** set by the ItemManager on registration */
	public int itemId;
	/**
	 * Set by subclasses in their constructors. PowerRegenerationPotion uses 5. The default 0
	 * matches none of the types in the class comment.
	 */
	public int type;
	public String name;
	/**
	 * Starts as one empty line, so code that reads description[0] works even for items that never
	 * set a description.
	 */
	public String[] description = new String[] { "" };
	public int icon = R.drawable.item_default;
	/** block id placed by a block item */
	public int build_material;
	public int target_range = 10;
	public float damage;
	/** uses until the item breaks; 0 means it never wears */
	public int durabilitiy;
	public long cast_duration;
	public boolean autoFire = false;
	public boolean requiresMana = true;
	public float manaEfficiencyFactor = 1f;
	/**
	 * Both default to true. An item type must clear them itself to stay out of saves or keep from
	 * being dropped.
	 */
	public boolean saveable = true;
	public boolean dropable = true;

	public abstract boolean usePrecondition(InventoryObject item, GameEngine engine);

	public abstract void usePostAction(InventoryObject item, GameEngine engine);

	public abstract void select(InventoryObject invObj, GameEngine engine);
}
