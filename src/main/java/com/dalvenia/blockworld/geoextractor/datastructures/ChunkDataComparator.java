package com.dalvenia.blockworld.geoextractor.datastructures;

import java.util.Comparator;

/**
 * Sorts chunks by their distance to the player, nearest first.
 */
public class ChunkDataComparator implements Comparator<ChunkData> {

	@Override
	public int compare(ChunkData a, ChunkData b) {
		// Equal weights give 0, so a sorted set would keep only one of two such chunks.
		return Double.compare(a.weightToPlayer, b.weightToPlayer);
	}
}
