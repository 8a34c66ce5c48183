package com.dalvenia.blockworld.geoextractor.datastructures;

import java.util.Comparator;

/**
 * A chunk to consider for meshing; candidates sort by weight, lowest first.
 */
public class ChunkCandidate implements Comparator<ChunkCandidate> {
	public final Coordinate chunkCoordinate;
	public final double weight;

	public ChunkCandidate(Coordinate chunkCoordinate, double weight) {
		this.chunkCoordinate = chunkCoordinate;
		this.weight = weight;
	}

	/**
	 * Only a and b are read, so any candidate can serve as the comparator. Equal weights compare
	 * as 0, whatever the coordinates.
	 */
	@Override
	public int compare(ChunkCandidate a, ChunkCandidate b) {
		return Double.compare(a.weight, b.weight);
	}
}
