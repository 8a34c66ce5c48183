/*
 * Keeps the chunk meshes the renderer has received, keyed by chunk code, and chooses which to draw
 * each frame. receiveGeometry takes at most one chunk per call from the shared synchronizer and
 * replaces any older mesh with the same code. postProcessing runs calculateCulling to rebuild the
 * sorted render list, prepares those chunks, then unbuffers the chunks culling marked and reports
 * their codes back through the synchronizer. drawMeshes walks the render list; with automatic
 * performance optimization on, it stops early at a distance learnt from a slow frame.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.ChunkData;
import com.dalvenia.blockworld.geoextractor.datastructures.ChunkDataComparator;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.utils.Logs;
import com.dalvenia.blockworld.utils.Vector3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public class MeshManager {
	
	final HashMap<Long, ChunkData> chunks = new HashMap<>();
	ArrayList<ChunkData> currentRenderList = new ArrayList<>();
	ArrayList<ChunkData> chunksToUnbuffer = new ArrayList<>();
	long lastRenderListUpdate = 0; //zeitpunkt der letzten Aktualisierung
	Vector3d lastRenderListUpdateLookAtVector = null;
	/**
	 * Null means no distance cap is in force; otherwise drawMeshes stops at chunks weighted above
	 * this value.
	 */
	Double chunkBreakWeight = null;
	double lastDrawnDistance = 0;
	final Vector3d lookAtVec = new Vector3d(0,0,0);
	final Vector3d vecToBlock = new Vector3d(0,0,0);
	final Coordinate playerChunk = new Coordinate(0,0,0,0);
    Coordinate chunkCoordinate = new Coordinate(0,0,0,0);
    int chunkDistance, chunkDistanceLimit;
	final ChunkDataComparator chunkDataComparator = new ChunkDataComparator();

	long drawTimeStart;
	long lastChunkBreakMeasuring;
	private ChunkData receivedChunk;

	final OpenGLRenderer renderer;
	
	public MeshManager(OpenGLRenderer pRenderer) {
		renderer = pRenderer;
	}

	public void receiveGeometry() {		
		
		// Reset so that a chunk received on an earlier call is not stored again.
		receivedChunk = null;
		synchronized (renderer.renderDataSynchronizer) {
			if (null != renderer.renderDataSynchronizer.chunkTransmit) {
				receivedChunk = renderer.renderDataSynchronizer.chunkTransmit;
				renderer.renderDataSynchronizer.chunkTransmit = null;
				renderer.renderDataSynchronizer.temporaryGeometry.clear();
				// Zero forces calculateCulling to rebuild the render list on its next call, so the
				// new chunk is considered.
				lastRenderListUpdate = 0;
			}
		}
		if (null != receivedChunk) {
			Logs.v("bwrendering", "Received Chunk " + StaticDataManager.decodeChunkPosition(receivedChunk.chunkCode));
			if (chunks.containsKey(receivedChunk.chunkCode)) {
				chunks.remove(receivedChunk.chunkCode).voidMesh(renderer.glReference);
			}
			chunks.put(receivedChunk.chunkCode, receivedChunk);
		}
	}
	
	/**
	 * Voids the mesh only if the chunk is still stored, but always reports its code through
	 * unbufferedChunks.
	 */
	void unbufferChunk(GL11 gl, ChunkData chunk) {
		
		if (chunks.containsKey(chunk.chunkCode)) {
			chunks.remove(chunk.chunkCode).voidMesh(gl);
		}
		
		Logs.v("bwg", "unbuffered " + StaticDataManager.decodeChunkPosition(chunk.chunkCode));

		synchronized (renderer.renderDataSynchronizer) {
			renderer.renderDataSynchronizer.unbufferedChunks.add(chunk.chunkCode);	
		}
	}
	
	public void drawMeshes() {

		drawTimeStart = System.nanoTime();
		
		for (ChunkData chunk : currentRenderList) {
						
			if (renderer.gameDataReceiver.gameData.renderingOptions.automaticPerformanceOptimization ) {
				if (chunk.weightToPlayer > 30) {
					if (null == chunkBreakWeight) {
						
						// The 40 ms budget is 40 × 1,000,000 ns and is checked only at chunks
						// weighted above 30. If a frame overruns it, the weight of the last chunk
						// drawn becomes the cap; for example, a chunk at 52 that runs out of time
						// after one at 48 was drawn sets the cap to 48. Later frames then break at
						// the first chunk beyond 48 until culling lifts the cap.
						if (System.nanoTime() - drawTimeStart > 40 * 1000000) {
							chunkBreakWeight = lastDrawnDistance;
							break;
						}
						
						lastDrawnDistance = chunk.weightToPlayer;
					} else if (chunk.weightToPlayer > chunkBreakWeight) {
						break;
					}
				}
			}
			
        	chunk.drawMesh(renderer);

		}
		
	}

	public void calculateCulling(GL11 gl) {

		if (null != renderer.gameDataReceiver.gameData.renderingOptions) {

			lookAtVec.resetTo(renderer.renderManager.playerInformation.lookAtX, renderer.renderManager.playerInformation.lookAtY, renderer.renderManager.playerInformation.lookAtZ);

			// The list is rebuilt only when it is more than a second old or the view has turned
			// more than 0.7 rad (about 40°). The || stops the angle check from running when the
			// time check already holds.
			if (lastRenderListUpdate < System.nanoTime() - 1000000000 || lookAtVec.angleBetween(lastRenderListUpdateLookAtVector) > 0.7) {

				currentRenderList.clear();
				// A copy: lookAtVec is reset every frame.
				lastRenderListUpdateLookAtVector = lookAtVec.getCopy();

				playerChunk.resetTo(renderer.renderManager.playerInformation.x, renderer.renderManager.playerInformation.y, renderer.renderManager.playerInformation.z, 0).normalizeTo(-4);
				// The chunk radius is 2 by default, 3 at a viewing distance of 40 or more, and 4
				// at 100 or more; a viewing distance of 60 gives 3.
				chunkDistanceLimit = 2;

				if (renderer.gameDataReceiver.gameData.renderingOptions.viewingDistance >= 40) {
					chunkDistanceLimit++;
				}
				if (renderer.gameDataReceiver.gameData.renderingOptions.viewingDistance >= 100) {
					chunkDistanceLimit++;
				}

				for (ChunkData chunk : chunks.values()) {

					chunkCoordinate = StaticDataManager.decodeChunkPosition(chunk.chunkCode);
					// The largest per-axis gap in chunk coordinates, so the kept region is a cube
					// of chunks around the player's chunk.
					chunkDistance = Math.max(Math.max(Math.abs(chunkCoordinate.x - playerChunk.x), Math.abs(chunkCoordinate.y - playerChunk.y)), Math.abs(chunkCoordinate.z - playerChunk.z));
					// Points from the player to the chunk's centre, with chunks 16 blocks wide;
					// for example, chunk x = 2 has its centre at x = 40.
					vecToBlock.resetTo(chunkCoordinate.x * 16 + 8 - renderer.renderManager.playerInformation.x, chunkCoordinate.y * 16 + 8 - renderer.renderManager.playerInformation.y, chunkCoordinate.z * 16 + 8 - renderer.renderManager.playerInformation.z);
					chunk.weightToPlayer = vecToBlock.weight();

					// Chunks beyond the radius are always unbuffered, whatever the memory state.
					if (chunkDistance > chunkDistanceLimit) {
						chunksToUnbuffer.add(chunk);
						continue;
					}

					// Apply viewing distance
					if (vecToBlock.weight() > 16 && (vecToBlock.weight() > renderer.gameDataReceiver.gameData.renderingOptions.viewingDistance || vecToBlock.weight() > 16 && Math.toDegrees(lookAtVec.angleBetween(vecToBlock)) > 90)) {
						if ((Runtime.getRuntime().freeMemory() / 1024.0f) < 1024.0f) {
							chunksToUnbuffer.add(chunk);
						}
						continue;
					}

					currentRenderList.add(chunk);

				}
				// The cap from a slow frame is lifted when the list is rebuilt after a second.
				if (lastRenderListUpdate < System.nanoTime() - 1000000000) {
					chunkBreakWeight = null;
					
				}
				lastRenderListUpdate = System.nanoTime();
				// drawMeshes relies on this comparator order when it breaks out early at the
				// distance cap.
				Collections.sort(currentRenderList, chunkDataComparator);
			}

		}
	}
		
	/**
	 * Culling must run first because it fills chunksToUnbuffer. Unbuffering comes after the
	 * render-list loop and outside iteration of chunks, since unbufferChunk removes entries from
	 * that map. A chunk is never in both lists from the same pass.
	 */
	public void postProcessing() {
		
		calculateCulling(renderer.glReference);

		for (ChunkData chunk : currentRenderList) {
			chunk.prepareUninitialized(renderer);
		}

		//Unbuffer Chunks
		for (ChunkData chunk : chunksToUnbuffer) {
			unbufferChunk(renderer.glReference, chunk);
		}
		chunksToUnbuffer.clear();
		
	}
	
}
