package com.dalvenia.blockworld.entities;

/**
 * One block type. The id is the value stored in the octree and also the id of the block item
 * that builds it.
 */
public class GenericBlock {
	public final int id;
	public final String name;
	/** R.drawable.tex_* used for the block's meshes */
	public final int textureResourceId;
	/** R.drawable.item_block_* used for the block item */
	public final int itemIcon;
	/** 1 = solid, 0 = passable, in between = liquid (slows movement) */
	public final float physicalSolidFactor;

	/**
	 * Values are stored as given, with no range check. BlockManager passes the same id it uses as
	 * the map key, and ItemManager reuses it as the item id.
	 */
	public GenericBlock(int id, String name, int textureResourceId, int itemIcon, float physicalSolidFactor) {
		this.id = id;
		this.name = name;
		this.textureResourceId = textureResourceId;
		this.itemIcon = itemIcon;
		this.physicalSolidFactor = physicalSolidFactor;
	}
}
