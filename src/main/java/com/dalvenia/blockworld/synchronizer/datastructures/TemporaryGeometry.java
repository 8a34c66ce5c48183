package com.dalvenia.blockworld.synchronizer.datastructures;

/**
 * A block drawn as a preview until the re-extracted chunk mesh arrives: x, y, z at the given
 * level (as in SelectedObject), value is the block type.
 */
public class TemporaryGeometry {
	public int x, y, z, level, value;

	public TemporaryGeometry(int x, int y, int z, int level, int value) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.level = level;
		this.value = value;
	}
}
