package com.dalvenia.blockworld.game.datastructures.world;

/**
 * Tells the geometry extractor the new StaticDataManager.STATUS_* of a chunk.
 */
public class ChunkStatusNotification
{
	public final long chunkCode;
	/**
	 * Holds the status value; removals arrive as StaticDataManager.STATUS_UNAVAILABLE.
	 */
	public final int mode;

	public ChunkStatusNotification(long chunkCode, int mode)
	{
		this.chunkCode = chunkCode;
		this.mode = mode;
	}
}
