/*
 * Generates one chunk's octree from the shared seed and complexity and streams it to a client, one
 * line per node, followed by an end marker.
 */
package com.dalvenia.blockworld.netserver;

import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.world.WorldMapGenerator;
import com.dalvenia.blockworld.netclient.NetworkConnection;

import java.util.ArrayList;

public class MultiplayerDataManager {
	/**
	 * The hash of a fixed string, so every manager that keeps this default generates the same
	 * terrain.
	 */
	public long seed = "rebekka".hashCode();
	public int complexity = 0;
	
	public void sendChunkOctreeStream(long chunkIndex,NetworkConnection networkConnection) {
		Coordinate chunkCoordinate = StaticDataManager.decodeChunkPosition(chunkIndex);
		
		Octree octree = new Octree();
		
		ArrayList<PostMapAction> postMapActions = new ArrayList<PostMapAction>();
		new WorldMapGenerator(this.seed, this.complexity).processChunk(null,chunkCoordinate, octree, postMapActions);
		octree.fullClassificationAndOptimization(null);
		
		for(OctNode n:octree.data.getAllChildren()) {
			// isSurface can be null, so a node without a state is classified before it is written
			// out as text.
			if(n.isSurface==null) n.classifySurfaceState();
			Coordinate c = n.getCoordinate();
			// Goes out as chunk,node,x,y,z,level,value,isSurface, so the client finds node,...
			// under key "chunk".
			networkConnection.send("chunk","node",new String[]{""+c.x,""+c.y,""+c.z,""+c.level,""+n.value,""+n.isSurface});
		}
		// Marks the end of the chunk's node stream as chunk,endofchunk.
		networkConnection.send("chunk","endofchunk", null);
	}
}
