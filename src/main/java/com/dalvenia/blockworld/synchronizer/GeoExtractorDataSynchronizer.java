package com.dalvenia.blockworld.synchronizer;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.ChunkStatusNotification;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Vector3d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Player position and chunk data from the game thread to the geo thread (ChunkManager), and
 * chunk requests back. Every access holds this object's lock.
 */
public class GeoExtractorDataSynchronizer {
	/** Null until the game thread publishes the first position; the geo thread waits for it. */
	public Vector3d position = null;
	public Vector3d lookAtVector = null;
	public int viewingDistance = 20;
	public HashMap<Long, Octree> chunkData = new HashMap<Long, Octree>();
	public int checkBreakTime = 5000000;

	/**
	 * The request lists are shared with the geo thread; read and empty a list within one
	 * synchronized block so nothing is added between the two steps.
	 */
	public ArrayList<Long> chunksToRequest = new ArrayList<Long>();
	public ArrayList<Long> chunksToUncache = new ArrayList<Long>();
	public ArrayList<Long> chunksToTagAsModified = new ArrayList<Long>();
	public ArrayList<Coordinate> chunksToReGeoExtract = new ArrayList<Coordinate>();
	public ArrayList<ChunkStatusNotification> chunkStatusNotifications = new ArrayList<ChunkStatusNotification>();

	/**
	 * These flags are not volatile: a thread sees another's change only when it reads them under
	 * this object's lock.
	 */
	public boolean pauseThread = false;
	public boolean ioThreadIsBusy = false;
}
