package com.dalvenia.blockworld.utils.worlddrawer;

import com.dalvenia.blockworld.io.datastructures.mapgenerator.ChunkDrawer;

/**
 * Draws plants into a chunk through a ChunkDrawer, in octree coordinates of the given level
 * (4 = block). Parts outside the chunk become post map actions in the ChunkDrawer.
 */
public class TreeDrawer {

	/**
	 * A trunk of trunkHeight blocks starting at y, with a round crown around its top; taller trees
	 * get a wider crown.
	 */
	public static void drawSimpleTree(ChunkDrawer chunkDrawer, float x, float y, float z, int level, int trunkHeight, int trunkMaterial, int leavesMaterial) {
		// floor, not a cast, so -0.5 maps to block -1 and not to 0.
		int baseX = (int) Math.floor(x);
		int baseY = (int) Math.floor(y);
		int baseZ = (int) Math.floor(z);
		// The crown is centred on the top trunk block: trunkHeight 5 at y 10 gives topY 14.
		int topY = baseY + trunkHeight - 1;
		int radius = trunkHeight >= 6 ? 3 : 2;

		for (int dx = -radius; dx <= radius; dx++)
			for (int dy = -radius; dy <= radius; dy++)
				for (int dz = -radius; dz <= radius; dz++)
					if (dx * dx + dy * dy + dz * dz <= radius * radius + 1)
						chunkDrawer.setValue(baseX + dx, topY + dy, baseZ + dz, level, leavesMaterial);

		// The trunk is set after the leaves, so where the two meet the trunk material is the one
		// set last.
		chunkDrawer.setRectangle(baseX, baseY, baseZ, level, 1, trunkHeight, 1, trunkMaterial);
	}

	/**
	 * A box reaching size blocks to each side and sizeY blocks up from y; size 0 is a single
	 * block.
	 */
	public static void drawSimpleBush(ChunkDrawer chunkDrawer, int x, int y, int z, int level, int sizeX, int sizeY, int sizeZ, int material) {
		// Example: sizeX 1 and sizeY 2 give a box 3 wide and 3 tall, centred on x.
		chunkDrawer.setRectangle(x - sizeX, y, z - sizeZ, level, 2 * sizeX + 1, sizeY + 1, 2 * sizeZ + 1, material);
	}

	/**
	 * A column of height blocks starting at y.
	 */
	public static void drawSimpleCactus(ChunkDrawer chunkDrawer, int x, int y, int z, int level, int height, int material) {
		chunkDrawer.setRectangle(x, y, z, level, 1, height, 1, material);
	}
}
