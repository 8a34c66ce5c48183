/*
 * Keeps the loaded world chunks, each an Octree keyed by a long that packs its chunk position, and
 * trades them with a separate IO thread through the shared ioDataSynchronizer. requestChunk queues
 * type 0 loads, receiveProcessedRequests takes back one finished request per call, and
 * uncacheChunk hands a chunk's data back as a type 1 request. Block reads and writes by world
 * coordinate go through getNode and setValue, which find the chunk and convert to a position
 * inside its octree. Post-map actions that arrive with a loaded chunk can land in other chunks,
 * and they wait until their target is loaded. saveCachedChunks flushes every modified chunk and
 * blocks until the IO thread is idle.
 */
package com.dalvenia.blockworld.game.datastructures.world;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.geoextractor.datastructures.CoordinateWithOctNode;
import com.dalvenia.blockworld.io.datastructures.IoSyncRequest;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;

public class StaticDataManager
{
	/**
	 * Statuses are ordered: code compares with >= STATUS_LOADED to mean loaded or modified, so any
	 * new value must keep that order.
	 */
	final static public int STATUS_UNAVAILABLE = 0;
	final static public int STATUS_REQUESTED = 1;
	final static public int STATUS_LOADED = 2;
	final static public int STATUS_MODIFIED = 3;

	final GameEngine gameEngine;

	public StaticDataManager(GameEngine gameEngine)
	{
		this.gameEngine = gameEngine;
		chunkStatus = new ChunkStatus(gameEngine);
	}

	public ChunkStatus chunkStatus;
	public HashMap<Long, Octree> chunkData = new HashMap<Long, Octree>();
	public HashMap<Long, ArrayList<PostMapAction>> chunkPostMapActions = new HashMap<Long, ArrayList<PostMapAction>>();
	IoSyncRequest ioSyncRequest = null;
	ArrayList<PostMapAction> postMapActionTrash = new ArrayList<PostMapAction>();

	/**
	 * Each offset coordinate must lie in 0 to CHUNK_ENCODE_MAX - 1, that is -1,000,000 to 999,999,
	 * or the fields overlap. CHUNK_ENCODE_MAX_DOUBLE equals CHUNK_ENCODE_MAX squared, so x sits
	 * above the y and z fields.
	 */
	final static public int CHUNK_ENCODE_OFFSET = 1000000; //move x/y/z coordinate into the positive range
	final static public long CHUNK_ENCODE_MAX_DOUBLE = 4000000000000L;
	final static public long CHUNK_ENCODE_MAX = 2000000L; //how big one coordinate can become

	static public long encodeChunkPosition(Coordinate coord)
	{
		// Normalizes the caller's coordinate itself to chunk level -4, not a copy, so an argument
		// passed in at another level comes back changed.
		coord.normalizeTo(-4);

		// Example: chunk (0, 0, 0) packs to 1,000,000 × 4,000,000,000,000 + 1,000,000 × 2,000,000
		// + 1,000,000.
		return (coord.x + CHUNK_ENCODE_OFFSET) * CHUNK_ENCODE_MAX_DOUBLE + (coord.y + CHUNK_ENCODE_OFFSET) * CHUNK_ENCODE_MAX + (coord.z + CHUNK_ENCODE_OFFSET);
	}

	static public Coordinate decodeChunkPosition(long codedChunkPosition)
	{
		// Reverses the packing with integer division and remainders; the result is always at level
		// -4.
		int x = (int) Math.floor(codedChunkPosition / CHUNK_ENCODE_MAX_DOUBLE);
		int y = (int) ((codedChunkPosition - x * CHUNK_ENCODE_MAX_DOUBLE) / CHUNK_ENCODE_MAX);
		int z = (int) (codedChunkPosition - x * CHUNK_ENCODE_MAX_DOUBLE - y * CHUNK_ENCODE_MAX);

		return new Coordinate(x - CHUNK_ENCODE_OFFSET, y - CHUNK_ENCODE_OFFSET, z - CHUNK_ENCODE_OFFSET, -4);
	}

	void receiveProcessedRequests()
	{
		// Cleared first so a request from an earlier call is not processed again.
		ioSyncRequest = null;

		synchronized (gameEngine.ioDataSynchronizer)
		{
			if (gameEngine.ioDataSynchronizer.requestsForGameEngine.size() > 0)
			{
				// Only one finished request is taken per call; the rest stay queued for later
				// calls.
				ioSyncRequest = gameEngine.ioDataSynchronizer.requestsForGameEngine.remove(0);
			}
		}

		if (ioSyncRequest != null)
		{
			Logs.v("bwg", "Got back finished chunk " + StaticDataManager.decodeChunkPosition(ioSyncRequest.chunk));

			// Only type 0 results are stored; other types are only logged.
			if (ioSyncRequest.type == 0)
			{
				chunkStatus.put(ioSyncRequest.chunk, StaticDataManager.STATUS_LOADED);
				chunkData.put(ioSyncRequest.chunk, ioSyncRequest.octree);
				chunkPostMapActions.put(ioSyncRequest.chunk, ioSyncRequest.postMapActions);

				// A newly loaded chunk may be the target of actions held by chunks loaded earlier,
				// so the pending actions of every loaded chunk are tried again.
				evaluateOtherPostMapActions(StaticDataManager.decodeChunkPosition(ioSyncRequest.chunk));
			}
		}
	}

	void evaluateOtherPostMapActions(Coordinate chunkCoordinate)
	{
		for (long ownChunkCodedPosition : chunkData.keySet())
		{
			Coordinate targetChunkCoordinate = decodeChunkPosition(ownChunkCodedPosition);
			ArrayList<PostMapAction> postMapActions = chunkPostMapActions.get(ownChunkCodedPosition);

			if (chunkPostMapActions.get(ownChunkCodedPosition).size() > 0)
			{
				for (PostMapAction postMapAction : postMapActions)
				{
					// Action coordinates are relative to the owning chunk at the action's own
					// level, where a chunk is 1 << level units wide. The loops below bring
					// out-of-range values into that range and count the chunks crossed. Example at
					// level 4: x = -3 gives dx = -1 and nx = 13, and x = 20 gives dx = 1 and nx =
					// 4.
					int maxAdressNumber = 1 << postMapAction.level;
					int dx = 0;
					int dy = 0;
					int dz = 0;

					int nx = postMapAction.x;
					int ny = postMapAction.y;
					int nz = postMapAction.z;

					while (nx < 0)
					{
						dx--;
						nx += maxAdressNumber;
					}
					while (ny < 0)
					{
						dy--;
						ny += maxAdressNumber;
					}
					while (nz < 0)
					{
						dz--;
						nz += maxAdressNumber;
					}
					while (nx >= maxAdressNumber)
					{
						dx++;
						nx -= maxAdressNumber;
					}
					while (ny >= maxAdressNumber)
					{
						dy++;
						ny -= maxAdressNumber;
					}
					while (nz >= maxAdressNumber)
					{
						dz++;
						nz -= maxAdressNumber;
					}

					//normalize to chunk level
					Coordinate targetmapActionCoordinate = new Coordinate(targetChunkCoordinate.x + dx, targetChunkCoordinate.y + dy, targetChunkCoordinate.z + dz, -4);

					int statusOfMapActionChunk = getChunkStatus(targetmapActionCoordinate);

					// Actions whose target is unavailable or still requested stay in the list and
					// are tried again after a later load.
					if (statusOfMapActionChunk >= STATUS_LOADED)
					{
						long targetmapActionCoordinateEncoded = encodeChunkPosition(targetmapActionCoordinate);
						try
						{
							chunkData.get(targetmapActionCoordinateEncoded).setValue(nx, ny, nz, postMapAction.level, postMapAction.value);
							chunkStatus.put(targetmapActionCoordinateEncoded, STATUS_MODIFIED);
							Logs.v("bwio", "[IO] Chunk " + targetmapActionCoordinate + " is now tagged as modified");
						}
						catch (NullPointerException ex)
						{
							// chunk data is missing, the action is dropped
						}

						// The broker also deletes the target chunk, whether or not the write above
						// succeeded.
						gameEngine.geometryExtractionBroker.deleteChunk(targetmapActionCoordinate);

						postMapActionTrash.add(postMapAction);
					}
				}

				// Removal waits until the loop ends, because removing from postMapActions during
				// its for-each would throw ConcurrentModificationException. The reused trash list
				// is then emptied.
				for (PostMapAction postMapActionToBeDeleted : postMapActionTrash)
				{
					postMapActions.remove(postMapActionToBeDeleted);
				}
				postMapActionTrash.clear();
			}
		}
	}

	public void uncacheChunk(long chunkCode)
	{
		// The chunk leaves all three per-chunk maps. Its octree and actions are handed to the IO
		// thread as a type 1 request and are no longer held here.
		chunkStatus.remove(chunkCode);

		IoSyncRequest request = new IoSyncRequest(1, chunkCode, chunkData.remove(chunkCode), chunkPostMapActions.remove(chunkCode), gameEngine.configurationManager.getInteger("game_levelgenerator_complexity", WorldManager.DEFAULT_LEVELGENERATOR_COMPLEXITY));

		synchronized (gameEngine.ioDataSynchronizer)
		{
			gameEngine.ioDataSynchronizer.requestsForIoEngine.add(request);
		}

		Logs.v("bwg", "UNCACHED Chunk " + StaticDataManager.decodeChunkPosition(chunkCode));
	}

	public final OctNode getNode(float x, float y, float z, int level)
	{
		// Math.floor rather than a plain cast, so negative positions go to the lower block: -0.5
		// becomes -1, not 0.
		return getNode((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z), level);
	}

	public final OctNode getNode(double x, double y, double z, int level)
	{
		return getNode((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z), level);
	}

	/**
	 * Scratch coordinate reused by each getNode call instead of allocating a new one.
	 */
	private Coordinate getNodeChunkCoordinate = new Coordinate(0, 0, 0);
	private long getNodeChunkCode = -1;

	public final OctNode getNode(int x, int y, int z, int level)
	{
		getNodeChunkCoordinate.x = x;
		getNodeChunkCoordinate.y = y;
		getNodeChunkCoordinate.z = z;
		getNodeChunkCoordinate.level = level;
		getNodeChunkCoordinate.normalizeTo(-4);
		getNodeChunkCode = StaticDataManager.encodeChunkPosition(getNodeChunkCoordinate);

		OctNode node = null;

		if (chunkData.containsKey(getNodeChunkCode))
		{
			// A chunk spans 1 << (level + 4) units at the given level, so subtracting the chunk
			// origin gives the position inside the chunk octree at depth level + 4. Example at
			// level 0: a chunk is 16 wide, chunk x 2 starts at 32, and x = 37 becomes 5.
			node = chunkData.get(getNodeChunkCode).getNode(x - (getNodeChunkCoordinate.x << (level + 4)), y - (getNodeChunkCoordinate.y << (level + 4)), z - (getNodeChunkCoordinate.z << (level + 4)), level + 4);
		}
		// Null when the chunk is not in chunkData, as before it is loaded or after it is uncached.
		return node;
	}

	public boolean setValue(int x, int y, int z, int level, int value)
	{
		Coordinate coord = new Coordinate(x, y, z, level);
		coord.normalizeTo(-4);

		long coordEncoded = encodeChunkPosition(coord);
		Octree chunk;

		// Writes only into loaded chunks. Otherwise nothing changes and false is returned, which
		// UndoTransaction reads as out of range.
		if (chunkData.containsKey(coordEncoded))
		{
			chunk = chunkData.get(coordEncoded);
			chunk.setValue(x - (coord.x << (level + 4)), y - (coord.y << (level + 4)), z - (coord.z << (level + 4)), level + 4, value);
			// Marking the chunk modified is what makes saveCachedChunks write it back.
			chunkStatus.put(coordEncoded, STATUS_MODIFIED);
			Logs.v("bwio", "[IO] Chunk " + coord + " is now tagged as modified");
			return true;
		}

		return false;
	}

	/**
	 * Collects the loaded nodes next to start along the axes within the given offsets,
	 * split into their children where a neighbour is not a leaf.
	 */
	public ArrayList<CoordinateWithOctNode> getNeighbours(int fromX, int toX, int fromY, int toY, int fromZ, int toZ, Coordinate start)
	{
		OctNode node;
		ArrayList<CoordinateWithOctNode> result = new ArrayList<CoordinateWithOctNode>();
		Coordinate baseWorldCoordinate, baseInnerCoordinate, worldCoordinateOnSubNodeLevel, baseInnerCoordianteOnSubNodeLevel, subNodeWorldCoordinate;

		for (int x = fromX; x <= toX; x++)
		{
			for (int y = fromY; y <= toY; y++)
			{
				for (int z = fromZ; z <= toZ; z++)
				{
					// Only offsets on exactly one axis are used, so the origin and diagonal
					// offsets are skipped; ranges of -1 to 1 on each axis give the six face
					// neighbours.
					if ((x != 0 && y == 0 && z == 0) || (x == 0 && y != 0 && z == 0) || (x == 0 && y == 0 && z != 0))
					{
						node = getNode(start.x + x, start.y + y, start.z + z, start.level);

						if (node != null)
						{
							if (node.isLeaf)
							{
								result.add(new CoordinateWithOctNode(start.x + x, start.y + y, start.z + z, start.level, node));
							}
							else
							{
								baseWorldCoordinate = new Coordinate(start.x + x, start.y + y, start.z + z, start.level);
								// Children are converted from octree coordinates to world
								// coordinates: the world position is rescaled to the child's level
								// minus 4, and the child's offset from the parent within the
								// octree is added.
								baseInnerCoordinate = node.getCoordinate();

								for (OctNode subNode : node.getAllChildren())
								{
									Coordinate subNodeCoordinate = subNode.getCoordinate();
									baseInnerCoordianteOnSubNodeLevel = baseInnerCoordinate.getCopy();
									baseInnerCoordianteOnSubNodeLevel.normalizeTo(subNodeCoordinate.level);
									worldCoordinateOnSubNodeLevel = baseWorldCoordinate.getCopy();
									worldCoordinateOnSubNodeLevel.normalizeTo(subNodeCoordinate.level - 4);

									subNodeWorldCoordinate = worldCoordinateOnSubNodeLevel.getCopy();
									subNodeWorldCoordinate.x += subNodeCoordinate.x - baseInnerCoordianteOnSubNodeLevel.x;
									subNodeWorldCoordinate.y += subNodeCoordinate.y - baseInnerCoordianteOnSubNodeLevel.y;
									subNodeWorldCoordinate.z += subNodeCoordinate.z - baseInnerCoordianteOnSubNodeLevel.z;

									int maxDistanceToBeNeighbour = 1 << (subNodeWorldCoordinate.level - baseWorldCoordinate.level);

									if (Math.abs(subNodeWorldCoordinate.x - subNodeWorldCoordinate.x) <= maxDistanceToBeNeighbour && Math.abs(subNodeWorldCoordinate.y - subNodeWorldCoordinate.y) <= maxDistanceToBeNeighbour && Math.abs(subNodeWorldCoordinate.z - subNodeWorldCoordinate.z) <= maxDistanceToBeNeighbour)
									{
										result.add(new CoordinateWithOctNode(subNodeWorldCoordinate.x, subNodeWorldCoordinate.y, subNodeWorldCoordinate.z, subNodeWorldCoordinate.level, subNode));
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}


	public boolean isIoThreadBusy()
	{
		synchronized (gameEngine.ioDataSynchronizer)
		{
			return gameEngine.ioDataSynchronizer.isBusy;
		}
	}

	boolean canRequestChunk = true;

	public boolean requestChunk(Coordinate chunk)
	{
		long chunkPos = StaticDataManager.encodeChunkPosition(chunk);

		synchronized (gameEngine.ioDataSynchronizer)
		{
			// Only one queued request at a time: while the IO thread has anything pending, no load
			// is queued, and false tells the caller to try again later.
			if (gameEngine.ioDataSynchronizer.requestsForIoEngine.size() > 0)
			{
				//wait until ioThread has processed the pending requests
				return false;
			}
			else
			{
				IoSyncRequest ioSyncRequest = new IoSyncRequest(0, chunkPos, new Octree(), new ArrayList<PostMapAction>(), gameEngine.configurationManager.getInteger("game_levelgenerator_complexity", WorldManager.DEFAULT_LEVELGENERATOR_COMPLEXITY));
				// Seed, save path prefix and break time are refreshed on the synchronizer with
				// every load request.
				gameEngine.ioDataSynchronizer.seed = gameEngine.seed.hashCode();
				gameEngine.ioDataSynchronizer.baseFilePath = gameEngine.persistenceManager.getGlobalSavegame().getParentFile().getAbsolutePath() + "/w0_";
				gameEngine.ioDataSynchronizer.requestsForIoEngine.add(ioSyncRequest);
				gameEngine.ioDataSynchronizer.checkBreakTime = gameEngine.configurationManager.getInteger("performance_threadcheckbreaktime2", 5000000);
			}
		}

		// Set after the lock is released; the chunk stays REQUESTED until receiveProcessedRequests
		// stores the result.
		chunkStatus.put(chunkPos, STATUS_REQUESTED);

		Logs.v("bwg", "Request to load IO of Chunk " + chunk + " has been send to IOThread.");
		return true;
	}

	public int getChunkStatus(Coordinate chunk)
	{
		long chunkPos = StaticDataManager.encodeChunkPosition(chunk);

		// Chunks that were never requested, or that have been uncached, report STATUS_UNAVAILABLE.
		int status = StaticDataManager.STATUS_UNAVAILABLE;
		if (chunkStatus.containsKey(chunkPos))
		{
			status = chunkStatus.get(chunkPos);
		}
		return status;
	}

	public void saveCachedChunks(boolean exitAfterSaving)
	{
		canRequestChunk = false;

		if (exitAfterSaving)
		{
			// When exiting, pending type 0 requests are dropped so only saves remain. They are
			// collected first and removed in a second loop so the list is not changed while it is
			// being iterated.
			synchronized (gameEngine.ioDataSynchronizer)
			{
				gameEngine.ioDataSynchronizer.exitApplication = exitAfterSaving;
				ArrayList<IoSyncRequest> trash = new ArrayList<IoSyncRequest>();
				for (IoSyncRequest request : gameEngine.ioDataSynchronizer.requestsForIoEngine)
				{
					if (request.type == 0)
					{
						trash.add(request);
					}
				}
				for (IoSyncRequest request : trash)
				{
					gameEngine.ioDataSynchronizer.requestsForIoEngine.remove(request);
				}
			}
		}

		// Modified keys are gathered first because uncacheChunk removes entries from chunkData,
		// which must not happen while its key set is being iterated.
		ArrayList<Long> openChunks = new ArrayList<Long>();

		for (long chunkCoordinateEncoded : chunkData.keySet())
		{
			int currentChunkStatus = getChunkStatus(StaticDataManager.decodeChunkPosition(chunkCoordinateEncoded));
			if (currentChunkStatus == STATUS_MODIFIED)
			{
				openChunks.add(chunkCoordinateEncoded);
			}
		}

		int leftRequests;
		int totalRequests = openChunks.size();
		boolean isBusy;

		for (long key : openChunks)
		{
			uncacheChunk(key);
			gameEngine.geometryExtractionBroker.deleteChunk(StaticDataManager.decodeChunkPosition(key));
		}

		// Blocks the calling thread, polling every 20 ms until the IO queue is empty and the IO
		// thread is not busy; finished loads that arrive meanwhile are still stored.
		do
		{
			receiveProcessedRequests();

			synchronized (gameEngine.ioDataSynchronizer)
			{
				gameEngine.ioDataSynchronizer.reducedProcessingPower = false;
				leftRequests = gameEngine.ioDataSynchronizer.requestsForIoEngine.size();
				isBusy = gameEngine.ioDataSynchronizer.isBusy;
			}

			int performedRequests = totalRequests - leftRequests;

			// Example: 4 chunks with 1 left shows 75%. With no modified chunks, 0/0 gives NaN,
			// Math.max keeps NaN, and the int cast turns it into 0%.
			String message = "Saving data... " + (int) Math.max(0, ((float) performedRequests / totalRequests) * 100) + "%";
			Logs.v("bwg", "[BW] " + message);
			gameEngine.messageManager.setStatusMessage(message);

			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

		}
		while (leftRequests != 0 || isBusy);

		// Once saving is done, the render side is told to clear its current mesh.
		synchronized (gameEngine.renderDataSynchronizer)
		{
			gameEngine.renderDataSynchronizer.clearCurrentMesh = true;
		}

		canRequestChunk = true;
	}
}
