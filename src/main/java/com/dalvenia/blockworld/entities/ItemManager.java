/*
 * Registers every inventory item under a numeric id, each group in its own range. Tools start at
 * 1000000, block items take 1 to 65 with the same id as their block, materials start at 2000000,
 * weapons at 3000000 and use items at 4000000. The constructor fills itemMap through add,
 * addMaterial and addWeapon, and get reads it, returning a shared unknown-item tool for ids not in
 * the map.
 */
package com.dalvenia.blockworld.entities;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.items.BaseBlockItem;
import com.dalvenia.blockworld.entities.items.BaseToolItem;
import com.dalvenia.blockworld.entities.items.tools.BlockLaserItem;
import com.dalvenia.blockworld.entities.items.tools.DefaultHandItem;
import com.dalvenia.blockworld.entities.items.tools.IronHammerItem;
import com.dalvenia.blockworld.entities.items.tools.TemperedIronHammerItem;
import com.dalvenia.blockworld.entities.items.tools.WorkingHammerItem;
import com.dalvenia.blockworld.entities.items.use.GhostPotion;
import com.dalvenia.blockworld.entities.items.use.PowerRegenerationPotion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds every item by its id, in registration order: tools, block items (item id = block id),
 * materials, weapons and use items.
 */
public class ItemManager {

	/**
	 * LinkedHashMap keeps registration order for iteration. Re-adding an existing id would replace
	 * the item but keep its old position.
	 */
	public final Map<Integer, GenericItem> itemMap = new LinkedHashMap<Integer, GenericItem>();

	final GenericItem defaultItem = new BaseToolItem("Unknown Item", R.drawable.item_default);

	public ItemManager() {
		// Set directly instead of through add, so the fallback gets id -1 without entering
		// itemMap.
		defaultItem.itemId = -1;

		add(1000000, new DefaultHandItem());
		add(1000100, new WorkingHammerItem());
		add(1000101, new IronHammerItem());
		add(1000102, new TemperedIronHammerItem());
		add(1000103, new BlockLaserItem());

		// every block but air can be carried and built
		for (GenericBlock block : new TreeMap<Integer, GenericBlock>(new BlockManager().blockMap).values()) {
			// Air (id 0) is left out. The TreeMap copy makes block items follow ascending block
			// id, for example 1 Grass, 2 Sand, 3 Stone, 4 Green Leaves.
			if (block.id != 0) {
				add(block.id, new BaseBlockItem(block.name, block.itemIcon, block.id, null));
			}
		}

		addMaterial(2000000, "Bone", R.drawable.item_bone, "A bone left behind by an animal.");
		addMaterial(2000001, "Quest Medal", R.drawable.item_questmedal, "A reward for completed quests.");
		addMaterial(2000003, "Coal", R.drawable.item_coal, "Coal makes fire.");
		addMaterial(2000006, "Resin", R.drawable.item_resin, "Sticky resin, the base of many potions.");
		addMaterial(2000008, "Wood Stick", R.drawable.item_wood_stick, "A simple stick, used for tools and weapons.");
		addMaterial(2000010, "Fire", R.drawable.item_fire, "Fire hardens metal and bricks.");

		addWeapon(3000100, "Stone Weapon", R.drawable.item_stoneweapon, 10f, 50);
		addWeapon(3000101, "Bone Weapon", R.drawable.item_boneweapon, 15f, 80);
		addWeapon(3000102, "Iron Weapon", R.drawable.item_ironweapon, 22f, 150);
		addWeapon(3000103, "Tempered Iron Weapon", R.drawable.item_ironweapon_tempered, 30f, 300);

		// With effects of 1.5, 2.0 and 2.5, the descriptions read +50%, +100% and +150%, since the
		// potion rounds (effect - 1) * 100.
		add(4000001, new PowerRegenerationPotion("Power Potion +50%", R.drawable.item_potion_powerregboost50, 1.5f));
		add(4000002, new PowerRegenerationPotion("Power Potion +100%", R.drawable.item_potion_powerregboost100, 2.0f));
		add(4000003, new PowerRegenerationPotion("Power Potion +150%", R.drawable.item_potion_powerregboost150, 2.5f));
		add(4000004, new GhostPotion());
	}

	void add(int itemId, GenericItem item) {
		// Overwrites itemId on the passed object, so for registered items the map key and
		// item.itemId always match.
		item.itemId = itemId;
		itemMap.put(itemId, item);
	}

	/**
	 * Materials are tools that hit weakly and never wear.
	 */
	void addMaterial(int itemId, String name, int icon, String description) {
		GenericItem item = new BaseToolItem(name, icon);
		item.damage = 1f;
		item.description = new String[] { description };
		add(itemId, item);
	}

	void addWeapon(int itemId, String name, int icon, float damage, int durabilitiy) {
		GenericItem item = new BaseToolItem(name, icon);
		item.damage = damage;
		item.durabilitiy = durabilitiy;
		// The cast truncates: 22f reads "A weapon with 22 damage.", while a damage of 10.9 would
		// read 10.
		item.description = new String[] { "A weapon with " + (int) damage + " damage." };
		add(itemId, item);
	}

	/**
	 * Never null: unknown ids get the default item.
	 */
	public GenericItem get(int itemId) {
		GenericItem item = itemMap.get(itemId);
		// All unknown ids share this single instance, so changing a field on it changes every such
		// lookup.
		if (item == null) return defaultItem;
		return item;
	}
}
