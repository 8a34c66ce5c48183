/*
 * Builds a fixed table of block types keyed by the integer id stored in world cells. Each entry
 * has a name, a mesh texture, an item icon and a solid factor. The constructor fills blockMap once
 * through add, and get reads it, substituting one shared undefined block for any id not in the
 * table. The ids are not contiguous: 7, 11, 29 and 40 are skipped and nothing lies above 65, so
 * all of those values resolve to the undefined block.
 */
package com.dalvenia.blockworld.entities;

import com.dalvenia.blockworld.R;

import java.util.HashMap;

/**
 * Holds every block type by its id (the octree value). Only air (0) and water (24) are not fully
 * solid, matching the see-through values of the octree.
 */
public class BlockManager {

	/**
	 * Public and mutable. HashMap iteration order is not by id, so a caller that needs ascending
	 * ids, as ItemManager does, copies it into a TreeMap first. A later put with an existing id
	 * replaces the earlier block.
	 */
	public final HashMap<Integer, GenericBlock> blockMap = new HashMap<Integer, GenericBlock>();

	/**
	 * Returned by get for every unregistered id. Its factor of 1 makes an unknown id behave as
	 * fully solid, and its id of -1 differs from the requested one, so the asked-for id cannot be
	 * read back from it. One instance is shared by all such lookups.
	 */
	final GenericBlock undefinedBlock = new GenericBlock(-1, "Undefined", R.drawable.tex_undefined, R.drawable.item_default, 1f);

	public BlockManager() {
		// Air has a factor of 0, the passable case, and reuses the undefined texture and default
		// icon instead of its own. ItemManager skips id 0, so air never becomes an item.
		add(0, "Air", R.drawable.tex_undefined, R.drawable.item_default, 0f);
		add(1, "Grass", R.drawable.tex_grass, R.drawable.item_block_grass, 1f);
		add(2, "Sand", R.drawable.tex_sand, R.drawable.item_block_sand, 1f);
		add(3, "Stone", R.drawable.tex_stone, R.drawable.item_block_stone, 1f);
		add(4, "Green Leaves", R.drawable.tex_leaves_green, R.drawable.item_block_leaves_green, 1f);
		add(5, "Wood", R.drawable.tex_tree_pine, R.drawable.item_block_tree_pine, 1f);
		add(6, "Wood Planks", R.drawable.tex_woodplank, R.drawable.item_block_woodplank, 1f);
		add(8, "Earth", R.drawable.tex_earth, R.drawable.item_block_earth, 1f);
		add(9, "Stony Earth", R.drawable.tex_earth_stone, R.drawable.item_block_earth_stone, 1f);
		add(10, "Coal Ore", R.drawable.tex_coal, R.drawable.item_block_coal, 1f);
		add(12, "Black Decoration", R.drawable.tex_decorative_black, R.drawable.item_block_decorative_black, 1f);
		add(13, "Dark Red Decoration", R.drawable.tex_decorative_darkred, R.drawable.item_block_decorative_darkred, 1f);
		add(14, "Green Decoration", R.drawable.tex_decorative_green, R.drawable.item_block_decorative_green, 1f);
		add(15, "Grey Decoration", R.drawable.tex_decorative_grey, R.drawable.item_block_decorative_grey, 1f);
		add(16, "Light Blue Decoration", R.drawable.tex_decorative_lightblue, R.drawable.item_block_decorative_lightblue, 1f);
		add(17, "Light Red Decoration", R.drawable.tex_decorative_lightred, R.drawable.item_block_decorative_lightred, 1f);
		add(18, "Orange Decoration", R.drawable.tex_decorative_orange, R.drawable.item_block_decorative_orange, 1f);
		add(19, "Pink Decoration", R.drawable.tex_decorative_pink, R.drawable.item_block_decorative_pink, 1f);
		add(20, "Purple Decoration", R.drawable.tex_decorative_purple, R.drawable.item_block_decorative_purple, 1f);
		add(21, "Royal Blue Decoration", R.drawable.tex_decorative_royalblue, R.drawable.item_block_decorative_royalblue, 1f);
		add(22, "Yellow Decoration", R.drawable.tex_decorative_yellow, R.drawable.item_block_decorative_yellow, 1f);
		add(23, "Concrete", R.drawable.tex_concrete, R.drawable.item_block_concrete, 1f);
		// Water is the only entry with a factor between 0 and 1, so it is the only liquid in the
		// table.
		add(24, "Water", R.drawable.tex_water1, R.drawable.item_block_water, 0.3f);
		add(25, "Pumpkin", R.drawable.tex_pumpkin, R.drawable.item_block_pumpkin, 1f);
		add(26, "Iron Ore", R.drawable.tex_iron_ore, R.drawable.item_block_iron_ore, 1f);
		add(27, "Iron", R.drawable.tex_iron_block, R.drawable.item_block_iron_block, 1f);
		add(28, "Gold Ore", R.drawable.tex_gold_ore, R.drawable.item_block_gold_ore, 1f);
		add(30, "Cactus", R.drawable.tex_cactus, R.drawable.item_block_cactus, 1f);
		add(31, "Orange Leaves", R.drawable.tex_leaves_orange, R.drawable.item_block_leaves_orange, 1f);
		add(32, "Blue Leaves", R.drawable.tex_leaves_blue, R.drawable.item_block_leaves_blue, 1f);
		add(33, "Limestone", R.drawable.tex_limestone, R.drawable.item_block_limestone, 1f);
		add(34, "Grey Bricks", R.drawable.tex_brick_grey, R.drawable.item_block_brick_grey, 1f);
		add(35, "Dry Soil", R.drawable.tex_drysoil, R.drawable.item_block_drysoil, 1f);
		add(36, "Stone Wall", R.drawable.tex_wall, R.drawable.item_block_wall, 1f);
		add(37, "Grey Roof", R.drawable.tex_roof_grey, R.drawable.item_block_roof_grey, 1f);
		add(38, "Cork", R.drawable.tex_cork, R.drawable.item_block_cork, 1f);
		add(39, "Red Bricks", R.drawable.tex_brick_red, R.drawable.item_block_brick_red, 1f);
		add(41, "Orange Fruit", R.drawable.tex_fruite_orange, R.drawable.item_block_fruite_orange, 1f);
		add(42, "Animal Leather", R.drawable.tex_leather_animal, R.drawable.item_block_leather_animal, 1f);
		add(43, "Black Leather", R.drawable.tex_leather_black, R.drawable.item_block_leather_black, 1f);
		add(44, "Patterned Leather", R.drawable.tex_leather_pattern, R.drawable.item_block_leather_pattern, 1f);
		add(45, "Brushed Metal", R.drawable.tex_metal_brushed, R.drawable.item_block_metal_brushed, 1f);
		add(46, "Metal Floor", R.drawable.tex_metal_floor, R.drawable.item_block_metal_floor, 1f);
		add(47, "Metal Grid", R.drawable.tex_metal_grid, R.drawable.item_block_metal_grid, 1f);
		add(48, "Blue Roof", R.drawable.tex_roof_blue, R.drawable.item_block_roof_blue, 1f);
		add(49, "Smooth Bricks", R.drawable.tex_brick_smooth, R.drawable.item_block_brick_smooth, 1f);
		add(50, "Red Roof", R.drawable.tex_roof_red, R.drawable.item_block_roof_red, 1f);
		add(51, "Salad", R.drawable.tex_salat, R.drawable.item_block_salat, 1f);
		add(52, "Snow", R.drawable.tex_snow, R.drawable.item_block_snow, 1f);
		add(53, "Snowy Grass", R.drawable.tex_snowygrass, R.drawable.item_block_snowygrass, 1f);
		add(54, "Asphalt", R.drawable.tex_asphalt, R.drawable.item_block_asphalt, 1f);
		add(55, "Blue Weaving", R.drawable.tex_weaving_blue, R.drawable.item_block_weaving_blue, 1f);
		add(56, "Green Weaving", R.drawable.tex_weaving_green, R.drawable.item_block_weaving_green, 1f);
		add(57, "Grey Weaving", R.drawable.tex_weaving_grey, R.drawable.item_block_weaving_grey, 1f);
		add(58, "Purple Weaving", R.drawable.tex_weaving_purple, R.drawable.item_block_weaving_purple, 1f);
		add(59, "Red Weaving", R.drawable.tex_weaving_red, R.drawable.item_block_weaving_red, 1f);
		add(60, "Light Wood Planks", R.drawable.tex_woodplank_light, R.drawable.item_block_woodplank_light, 1f);
		add(61, "Wood Weaving", R.drawable.tex_woodweaving1, R.drawable.item_block_woodweaving1, 1f);
		add(62, "Fine Wood Weaving", R.drawable.tex_woodweaving2, R.drawable.item_block_woodweaving2, 1f);
		add(63, "Wood Stack", R.drawable.tex_woodstack1, R.drawable.item_block_woodstack1, 1f);
		add(64, "Dark Wood Stack", R.drawable.tex_woodstack2, R.drawable.item_block_woodstack2, 1f);
		add(65, "Light Wood Stack", R.drawable.tex_woodstack3, R.drawable.item_block_woodstack3, 1f);
	}

	/**
	 * Wraps the arguments in a new GenericBlock and stores it under the same id it carries. Map
	 * key and block.id therefore always agree, which ItemManager relies on when it uses block.id
	 * as the item id.
	 */
	void add(int id, String name, int textureResourceId, int itemIcon, float physicalSolidFactor) {
		blockMap.put(id, new GenericBlock(id, name, textureResourceId, itemIcon, physicalSolidFactor));
	}

	/**
	 * Never null: unknown block types get the undefined block.
	 */
	public GenericBlock get(int blockType) {
		GenericBlock block = blockMap.get(blockType);
		// A missing key yields null from HashMap, so this fallback covers negative ids, gaps such
		// as 7 and ids above 65 alike.
		if (block == null) return undefinedBlock;
		return block;
	}
}
