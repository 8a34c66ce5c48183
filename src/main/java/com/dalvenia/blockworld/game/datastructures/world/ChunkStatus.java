package com.dalvenia.blockworld.game.datastructures.world;

import com.dalvenia.blockworld.game.GameEngine;

import java.util.HashMap;

/**
 * The StaticDataManager.STATUS_* of every known chunk, kept on the game thread. Every change is
 * also posted to the geometry extractor, whose ChunkManager keeps a copy of this map.
 */
public class ChunkStatus
{
	final GameEngine gameEngine;
	final HashMap<Long, Integer> status = new HashMap<Long, Integer>();

	public ChunkStatus(GameEngine gameEngine)
	{
		this.gameEngine = gameEngine;
	}

	public void put(long chunkCode, int chunkStatus)
	{
		// The local map changes first, then the change is queued; this happens on every put, even
		// when the status is unchanged.
		status.put(chunkCode, chunkStatus);
		notifyGeoExtractor(chunkCode, chunkStatus);
	}

	/**
	 * Returns null for a chunk that was never put or has been removed.
	 */
	public Integer get(long chunkCode)
	{
		return status.get(chunkCode);
	}

	public boolean containsKey(long chunkCode)
	{
		return status.containsKey(chunkCode);
	}

	public void remove(long chunkCode)
	{
		status.remove(chunkCode);
		// The extractor gets no separate removal message; a removed chunk reaches it as
		// STATUS_UNAVAILABLE.
		notifyGeoExtractor(chunkCode, StaticDataManager.STATUS_UNAVAILABLE);
	}

	void notifyGeoExtractor(long chunkCode, int chunkStatus)
	{
		// The notification list is shared with the extractor thread, so it is only written under
		// this lock, in the order of the changes.
		synchronized (gameEngine.geoExtractorDataSynchronizer)
		{
			gameEngine.geoExtractorDataSynchronizer.chunkStatusNotifications.add(new ChunkStatusNotification(chunkCode, chunkStatus));
		}
	}
}
