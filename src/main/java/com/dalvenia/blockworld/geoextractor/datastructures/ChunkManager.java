/*
 * Picks which world chunk to turn into render geometry next, one step per perform() call on a
 * worker loop. Each call copies the player position, view direction, buffering notifications and
 * octree map out of geoExtractorDataSynchronizer under its lock. Unless paused, it then passes
 * chunks the renderer dropped on to the IO layer, and stops while an earlier result still waits in
 * renderDataSynchronizer.chunkTransmit. getNextChunkToProcess ranks nearby chunks that are not yet
 * rendered, requests data for unbuffered ones and returns a buffered one. performChunking collects
 * that chunk's surface nodes, merges them through GeometryOptimizer, builds a mesh and hands it
 * over. chunkStatus tracks data buffering and chunkRenderStatus tracks geometry, both keyed by
 * encoded chunk code.
 */
package com.dalvenia.blockworld.geoextractor.datastructures;

import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.ChunkStatusNotification;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.GeoExtractorEngine;
import com.dalvenia.blockworld.utils.Logs;
import com.dalvenia.blockworld.utils.MemoryHelper;
import com.dalvenia.blockworld.utils.Vector3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChunkManager {
	/**
	 * The status values are ordered: the code tests them with <= and >=, so OUTDATED must stay
	 * between UNBUFFERED and BUFFERED.
	 */
	public static final int STATUS_UNBUFFERED = 0;
	public static final int STATUS_OUTDATED = 1;
	public static final int STATUS_BUFFERED = 2;
	final GeoExtractorEngine geoExtractorEngine;
	public float viewingDistance = 20;
	public Vector3d playerPosition;
	public Vector3d lookAtVector;
	public boolean ioThreadIsBusy;

	/**
	 * Replaced on every perform() by the synchronizer's own map reference, not a copy.
	 */
	HashMap<Long, Octree> chunkData = new HashMap<Long, Octree>();
	public HashMap<Long, Integer> chunkStatus = new HashMap<Long, Integer>();
	public HashMap<Long, Integer> chunkRenderStatus = new HashMap<Long, Integer>();
	/**
	 * Survives across perform() calls and is cleared only after the chunk has been chunked.
	 */
	Coordinate nextChunk = null;
	/**
	 * Rebuilt at most every 80 ms and reused by the calls in between.
	 */
	ArrayList<ChunkCandidate> candidatesList = new ArrayList<ChunkCandidate>();
	/**
	 * Holds a System.nanoTime() value; setting it to 0 forces a rescan on the next call.
	 */
	long lastNextChunkRenew = 0;

	// just for optimization
	HashMap<Long, Coordinate> candidates = new HashMap<Long, Coordinate>();
	/**
	 * A reused scratch coordinate at level -4, so a copy is stored whenever it becomes a
	 * candidate.
	 */
	Coordinate findCandidatesChunkCoordinate = new Coordinate(0, 0, 0, -4);
	final Vector3d invertedlookAtVector = new Vector3d(0, 0, 0);
	final Vector3d vec2chunk = new Vector3d(0, 0, 0);
	final ChunkCandidate chunkSorter = new ChunkCandidate(null, 0);
	public final GeometryOptimizer geometryOptimizer;
	final ArrayList<OctNode> currentAllChunkNodes = new ArrayList<OctNode>();
	ArrayList<OctNode> surfaceNodes = new ArrayList<OctNode>();
	double weight;
	double angle;
	int maxChunkViewDistance;
	int additionalHorizontalDistance;
	int additionalVerticalDistance;

	public ChunkManager(final GeoExtractorEngine geoExtractorEngine) {
		this.geoExtractorEngine = geoExtractorEngine;
		geometryOptimizer = new GeometryOptimizer(geoExtractorEngine);
	}

	public void perform() {
		boolean pauseThread;
		// request new stuff

		// get access of race-condition buffer
		synchronized (geoExtractorEngine.geoExtractorDataSynchronizer) {
			// Does nothing until the game side has published a player position.
			if (geoExtractorEngine.geoExtractorDataSynchronizer.position == null) {
				return;
			}
			pauseThread = geoExtractorEngine.geoExtractorDataSynchronizer.pauseThread;
			// get all buffer data
			while (geoExtractorEngine.geoExtractorDataSynchronizer.chunkStatusNotifications.size() > 0) {
				// Notifications are drained in order, so a later mode for the same chunk
				// overwrites an earlier one.
				final ChunkStatusNotification notification = geoExtractorEngine.geoExtractorDataSynchronizer.chunkStatusNotifications.remove(0);
				chunkStatus.put(notification.chunkCode, notification.mode);
			}
			while (geoExtractorEngine.geoExtractorDataSynchronizer.chunksToReGeoExtract.size() > 0) {
				final Coordinate chunk = geoExtractorEngine.geoExtractorDataSynchronizer.chunksToReGeoExtract.remove(0);
				// OUTDATED passes the <= STATUS_OUTDATED candidate test, so the chunk is rebuilt
				// although a mesh exists.
				chunkRenderStatus.put(StaticDataManager.encodeChunkPosition(chunk), ChunkManager.STATUS_OUTDATED);
				// we will regenerate it even if other stuff happens, pause,
				// speed up...
				geoExtractorEngine.speedUpProcess = true;
			}
			playerPosition = geoExtractorEngine.geoExtractorDataSynchronizer.position.getCopy();
			viewingDistance = geoExtractorEngine.geoExtractorDataSynchronizer.viewingDistance;
			lookAtVector = geoExtractorEngine.geoExtractorDataSynchronizer.lookAtVector.getCopy();
			ioThreadIsBusy = geoExtractorEngine.geoExtractorDataSynchronizer.ioThreadIsBusy;
			chunkData = geoExtractorEngine.geoExtractorDataSynchronizer.chunkData;
			geoExtractorEngine.checkBreakTime = geoExtractorEngine.geoExtractorDataSynchronizer.checkBreakTime;
		}

		// pause switch
		if (pauseThread) {
			try {
				// Idles for 500 ms while paused, and an interrupt just ends the sleep early.
				Thread.sleep(500);
			} catch (final InterruptedException ignored) {
			}
		} else {
			// send requests and pick new next chunk

			// - request data if chunk is unbuffered
			// - find next chunk to process

			// get access of race-condition buffer (outgoing)
			synchronized (geoExtractorEngine.renderDataSynchronizer) {
				// get all buffer data
				for (final Long chunkCode : geoExtractorEngine.renderDataSynchronizer.unbufferedChunks) {
					// Without a render status the chunk reads as UNBUFFERED again and can be
					// chosen anew. The lock below nests geoExtractorDataSynchronizer inside
					// renderDataSynchronizer.
					chunkRenderStatus.remove(chunkCode);
					// also tag the chunks in IO handler layer so that we can
					// buffer new
					// chunks
					synchronized (geoExtractorEngine.geoExtractorDataSynchronizer) {
						geoExtractorEngine.geoExtractorDataSynchronizer.chunksToUncache.add(chunkCode);
					}
				}
				geoExtractorEngine.renderDataSynchronizer.unbufferedChunks.clear();

				// if renderer has chunk, break
				if (geoExtractorEngine.renderDataSynchronizer.chunkTransmit != null) {
					// The render thread has not taken the previous result yet, so no new chunk is
					// built until chunkTransmit is cleared.
					return;
				}
			}

			if (nextChunk == null) {
				this.nextChunk = getNextChunkToProcess();
			}
			// nextChunk is kept until its data status reaches BUFFERED, and no other chunk is
			// picked while it is set.
			if (this.nextChunk != null && getChunkStatus(this.nextChunk) >= ChunkManager.STATUS_BUFFERED) {
				// is chunk ready -> then chunk it
				// fire gc
				MemoryHelper.runGC();
				performChunking(this.nextChunk);
				Logs.v("bwgeo", "Finished chunking of " + this.nextChunk);
				this.nextChunk = null;
			}
		}
	}

	Coordinate getNextChunkToProcess() {
		// Floors the player position and converts it to the level -4 chunk coordinate used for
		// chunk codes.
		final Coordinate currentPosition = new Coordinate((int) Math.floor(this.playerPosition.x), (int) Math.floor(this.playerPosition.y), (int) Math.floor(this.playerPosition.z)).normalizeTo(-4);
		// find new candidates ?
		if (lastNextChunkRenew < System.nanoTime() - 80000000) {
			lastNextChunkRenew = System.nanoTime();

			// The loop runs once, with iChunkViewDistance 1. At viewingDistance 50 the horizontal
			// extra is 1, so x and z span -2..2 and y spans -1..1, giving 5*3*5 = 75 chunks. Below
			// 40 it is 27 chunks, and at 100 or more it is 147.
			this.maxChunkViewDistance = 1;
			this.additionalHorizontalDistance = 0;
			this.additionalVerticalDistance = 0;
			if (this.viewingDistance >= 40) {
				this.additionalHorizontalDistance = 1;
			}
			if (this.viewingDistance >= 100) {
				this.additionalHorizontalDistance = 2;
			}

			// find the closest
			candidates.clear();
			for (int iChunkViewDistance = 1; iChunkViewDistance <= this.maxChunkViewDistance; iChunkViewDistance++) {
				for (int iX = -(this.additionalHorizontalDistance + iChunkViewDistance); iX <= this.additionalHorizontalDistance + iChunkViewDistance; iX++) {
					for (int iY = -(this.additionalVerticalDistance + iChunkViewDistance); iY <= this.additionalVerticalDistance + iChunkViewDistance; iY++) {
						for (int iZ = -(this.additionalHorizontalDistance + iChunkViewDistance); iZ <= this.additionalHorizontalDistance + iChunkViewDistance; iZ++) {
							// Checked inside the innermost loop so a long scan can be interrupted
							// between chunks.
							this.geoExtractorEngine.checkBreak();
							findCandidatesChunkCoordinate.x = currentPosition.x + iX;
							findCandidatesChunkCoordinate.y = currentPosition.y + iY;
							findCandidatesChunkCoordinate.z = currentPosition.z + iZ;
							final Long code = StaticDataManager.encodeChunkPosition(findCandidatesChunkCoordinate);
							// if status <= STATUS_OUTDATED
							if (!candidates.containsKey(code)) {
								if (getChunkRenderStatus(findCandidatesChunkCoordinate) <= ChunkManager.STATUS_OUTDATED) {
									candidates.put(code, findCandidatesChunkCoordinate.getCopy());
								}
							}
						}
					}
				}
			}

			// check candidates -> look at + angle => add chunks
			if (candidates.size() > 0) {
				this.candidatesList.clear();
				// vec2chunk points from the chunk to the player, so the look vector is negated to
				// measure the angle toward the chunk.
				this.invertedlookAtVector.resetTo(-this.lookAtVector.x, -this.lookAtVector.y, -this.lookAtVector.z);
				for (final Coordinate chunk : candidates.values()) {
					this.geoExtractorEngine.checkBreak();
					final Coordinate chunkCenter = chunk.getCopy().normalizeTo(0);
					// Takes the level 0 origin plus 8 on each axis as the chunk centre.
					this.vec2chunk.resetTo(this.playerPosition.x - (chunkCenter.x + 8.0f), this.playerPosition.y - (chunkCenter.y + 8.0f), this.playerPosition.z - (chunkCenter.z + 8.0f));
					weight = this.vec2chunk.weight();
					angle = Math.toDegrees(this.vec2chunk.angleBetween(this.invertedlookAtVector));
					// if the chunk is close -> don't care about angle,
					// otherwise add chunk to stack with angle and weight
					if (weight <= 16.0) {
						this.candidatesList.add(new ChunkCandidate(chunk, -1));
					} else if (angle < 90) {
						this.candidatesList.add(new ChunkCandidate(chunk, angle * weight + 0.5 * weight));
					}
				}
				Collections.sort(this.candidatesList, this.chunkSorter);
			}
		}
		// Runs even without a rescan, checking the cached list against the current statuses.
		if (this.candidatesList.size() > 0) {
			for (final ChunkCandidate chunkCandidate : this.candidatesList) {
				this.geoExtractorEngine.checkBreak();
				// request data if it's not buffered
				if (!ioThreadIsBusy) {
					if (getChunkStatus(chunkCandidate.chunkCoordinate) == ChunkManager.STATUS_UNBUFFERED) {
						// send chunk request to geoExtractor
						Logs.v("bwgeo", "request => " + chunkCandidate.chunkCoordinate);
						requestChunk(chunkCandidate.chunkCoordinate);
					}
				}
				// pick the first chunk that is buffered and not rendered yet
				if (getChunkStatus(chunkCandidate.chunkCoordinate) >= ChunkManager.STATUS_BUFFERED && getChunkRenderStatus(chunkCandidate.chunkCoordinate) <= ChunkManager.STATUS_OUTDATED) {
					Logs.v("bwgeo", "choose next chunk => " + chunkCandidate.chunkCoordinate);
					return chunkCandidate.chunkCoordinate;
				}
			}
		}
		return null;
	}

	/**
	 * Chunks never reported by the IO layer count as UNBUFFERED.
	 */
	int getChunkStatus(final Coordinate chunkCoordinate) {
		final long code = StaticDataManager.encodeChunkPosition(chunkCoordinate);
		if (chunkStatus.containsKey(code)) {
			return chunkStatus.get(code);
		} else {
			return ChunkManager.STATUS_UNBUFFERED;
		}
	}

	void requestChunk(final Coordinate chunkCoordinate) {
		final long code = StaticDataManager.encodeChunkPosition(chunkCoordinate);
		// send chunk request to geoExtractor
		synchronized (geoExtractorEngine.geoExtractorDataSynchronizer) {
			geoExtractorEngine.geoExtractorDataSynchronizer.chunksToRequest.add(code);
			// The busy flag is set on both sides, so the next perform() copy keeps it true until
			// the IO side clears it.
			geoExtractorEngine.geoExtractorDataSynchronizer.ioThreadIsBusy = true;
		}
		ioThreadIsBusy = true;
	}

	public OctNode getSourceNode(final Coordinate chunkCoordinate) {
		// OUTDATED data is still used; only UNBUFFERED chunks yield null.
		if (getChunkStatus(chunkCoordinate) >= ChunkManager.STATUS_OUTDATED) {
			final long code = StaticDataManager.encodeChunkPosition(chunkCoordinate);
			if (chunkData.containsKey(code)) {
				return chunkData.get(code).data;
			}
		}
		return null;
	}

	/**
	 * Builds the render data of a chunk and hands it to the render thread via
	 * renderDataSynchronizer.chunkTransmit.
	 * 
	 * @param currentProcessedChunk
	 */
	void performChunking(final Coordinate currentProcessedChunk) {
		final OctNode sourceNode = getSourceNode(currentProcessedChunk);
		// Data can be missing even when the status allows it. The caller then still clears
		// nextChunk, and the chunk stays a candidate.
		if (sourceNode == null) {
			return;
		}

		// collect all with isSurface=true
		currentAllChunkNodes.clear();
		// A leaf root is the only node; otherwise its descendants are gathered into the reused
		// list.
		if (sourceNode.isLeaf) {
			currentAllChunkNodes.add(sourceNode);
		} else {
			sourceNode.getAllChildren(this.currentAllChunkNodes, true);
		}
		surfaceNodes.clear();

		// remember if tree was changed
		boolean tagChunkAsModified = false;
		for (int i = 0; i < currentAllChunkNodes.size(); i++) {
			geoExtractorEngine.checkBreak();
			final OctNode node = currentAllChunkNodes.get(i);
			// Nodes with value 0 are skipped and never become surfaces.
			if (node.value != 0) {
				// isSurface is computed only the first time and stored in the node, which changes
				// the tree, so the chunk is flagged as modified.
				if (node.isSurface == null) {
					node.classifySurfaceState();
					tagChunkAsModified = true;
				}
				if (node.isSurface) {
					surfaceNodes.add(node);
				}
			}
		}
		if (tagChunkAsModified) {
			Logs.v("bwio", "[GEO] Chunk " + currentProcessedChunk + " is now tagged as modified");
			final long chunk = StaticDataManager.encodeChunkPosition(currentProcessedChunk);
			synchronized (geoExtractorEngine.geoExtractorDataSynchronizer) {
				// The contains check keeps a chunk from being queued twice while the IO side has
				// not yet consumed the list.
				if (!geoExtractorEngine.geoExtractorDataSynchronizer.chunksToTagAsModified.contains(chunk)) {
					geoExtractorEngine.geoExtractorDataSynchronizer.chunksToTagAsModified.add(chunk);
				}
			}
		}

		// optimize
		final ArrayList<RenderBlock> renderList = geometryOptimizer.optimize(currentProcessedChunk, surfaceNodes);

		// build chunk for renderer
		final ChunkData chunkResult = new ChunkData(StaticDataManager.encodeChunkPosition(currentProcessedChunk), renderList);
		// The mesh is built on this thread before the result is shared with the render thread.
		chunkResult.buildMesh(geoExtractorEngine);

		// put chunk as result for render thread
		synchronized (geoExtractorEngine.renderDataSynchronizer) {
			// Setting chunkTransmit makes later perform() calls return early until the renderer
			// takes it.
			geoExtractorEngine.renderDataSynchronizer.chunkTransmit = chunkResult;
		}
		// BUFFERED excludes the chunk from candidates until it is marked OUTDATED or unbuffered
		// again.
		chunkRenderStatus.put(StaticDataManager.encodeChunkPosition(currentProcessedChunk), ChunkManager.STATUS_BUFFERED);
		geoExtractorEngine.speedUpProcess = false;
	}

	int getChunkRenderStatus(final Coordinate coordinate) {
		final long code = StaticDataManager.encodeChunkPosition(coordinate);
		if (chunkRenderStatus.containsKey(code)) {
			return chunkRenderStatus.get(code);
		} else {
			return ChunkManager.STATUS_UNBUFFERED;
		}
	}

	public void deleteChunk(final Coordinate coordinate) {
		// Normalizes the caller's coordinate object in place before encoding it.
		coordinate.normalizeTo(-4);
		chunkRenderStatus.put(StaticDataManager.encodeChunkPosition(coordinate), ChunkManager.STATUS_OUTDATED);
		// Forces the next getNextChunkToProcess to rescan so the outdated chunk is picked up at
		// once.
		lastNextChunkRenew = 0;
	}
}
