package com.dalvenia.blockworld.geoextractor.datastructures;

import com.dalvenia.blockworld.game.datastructures.octree.OctNode;

/**
 * A world coordinate together with the octree node found there, as returned by
 * StaticDataManager.getNeighbours.
 */
public class CoordinateWithOctNode extends Coordinate {
	/**
	 * The node takes no part in equals or hashCode, so two of these at the same place are equal
	 * whatever their nodes.
	 */
	public OctNode octNode;

	public CoordinateWithOctNode(int x, int y, int z, int level, OctNode octNode) {
		super(x, y, z, level);
		this.octNode = octNode;
	}
}
