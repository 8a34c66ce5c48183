/*
 * Pre-generates and saves the world chunks near the player that the static data manager marks as
 * unavailable. perform() works only on its first call or after the player has moved more than 10
 * from the last checked position. During the pass it pauses the geometry extractor thread through
 * a flag on the shared synchronizer. Each chunk is generated into one reused octree and action
 * list, which are reset between chunks, and then written to its own file while a percentage status
 * message is updated.
 */
package com.dalvenia.blockworld.game.datastructures.world;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.AbstractMapGenerator;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.world.WorldMapGenerator;
import com.dalvenia.blockworld.io.datastructures.persistence.ChunkSavegameSaver;
import com.dalvenia.blockworld.utils.Logs;
import com.dalvenia.blockworld.utils.Vector3d;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WorldPreloader {
	final ChunkSavegameSaver chunkSavegameSaver = new ChunkSavegameSaver(null);
	
	Vector3d lastCheckedPosition = null;
	
	final Octree octree = new Octree();
	final ArrayList<PostMapAction> postMapActions = new ArrayList<PostMapAction>();
	
	final GameEngine gameEngine;
	
	public WorldPreloader(GameEngine gameEngine){
		this.gameEngine = gameEngine;
	}
	
	public void perform(){
		// lastCheckedPosition is set only at the end of a pass, so null means no pass has run yet;
		// otherwise the weight of the offset must exceed 10.
		if(lastCheckedPosition == null || lastCheckedPosition.sub(new Vector3d(gameEngine.player.x, gameEngine.player.y, gameEngine.player.z)).weight() > 10){
			long preloaderTimestamp = System.nanoTime();

			synchronized (gameEngine.geoExtractorDataSynchronizer) {
				// The flag is set under the synchronizer's lock so the extractor thread sees the
				// pause; it is cleared under the same lock once the pass ends.
				gameEngine.geoExtractorDataSynchronizer.pauseThread = true;
			}
			
			// Math.floor before the int cast makes negative positions round down (-0.5 gives -1,
			// not 0) before the position is reduced to level -4 chunk coordinates.
			Coordinate currentPosition = (new Coordinate( (int) Math.floor(gameEngine.player.x), (int) Math.floor(gameEngine.player.y), (int) Math.floor(gameEngine.player.z))).normalizeTo(-4);
			HashMap<Long, Coordinate> chunksToGenerate = new HashMap<Long, Coordinate>();
			// Scans 7 x 3 x 7 = 147 chunks around the player, with a narrower vertical range;
			// keying by the encoded chunk code keeps each chunk only once.
			for(int x = -3; x <= 3; x++)
				for(int y = -1; y <= 1; y++)
					for(int z = -3; z <= 3; z++){
						int cx = currentPosition.x + x;
						int cy = currentPosition.y + y;
						int cz = currentPosition.z + z;
						Coordinate chunkCoordinate = new Coordinate(cx, cy, cz, -4);
						Long code = StaticDataManager.encodeChunkPosition(chunkCoordinate);
						if(!chunksToGenerate.containsKey(code)){
							if(gameEngine.worldManager.staticDataManager.getChunkStatus(chunkCoordinate) == StaticDataManager.STATUS_UNAVAILABLE)
								chunksToGenerate.put(code, chunkCoordinate);
						}
					}
			
			int seed = gameEngine.seed.hashCode();
			int complexity = gameEngine.configurationManager.getInteger("game_levelgenerator_complexity", WorldManager.DEFAULT_LEVELGENERATOR_COMPLEXITY);
			int generatorId = 0;
			int counter = 0;
			
			// Chunk files sit next to the global savegame under the prefix w0_, and getChunkFile
			// adds the chunk code to it.
			String gameLevel = new String(gameEngine.persistenceManager.getGlobalSavegame().getParentFile().getAbsolutePath() + "/w" + 0 + "_");
			
			for(Long chunkCode : chunksToGenerate.keySet()){
				long timestamp = System.nanoTime();
				Coordinate coordinate = StaticDataManager.decodeChunkPosition(chunkCode);
				File chunkFile = chunkSavegameSaver.getChunkFile(gameLevel, chunkCode);
				
				if(!chunkFile.exists()){
					if(generatorId == 0){
						AbstractMapGenerator mapGenerator = new WorldMapGenerator(seed, complexity);
						mapGenerator.processChunk(null, coordinate, octree, postMapActions);
					}
					
					chunkSavegameSaver.saveChunk(chunkFile, octree, postMapActions);
					Logs.v("bwio", "[MAIN] Chunk " + coordinate + " pre-generated in " + (int)((System.nanoTime() - timestamp) / 1000000f) + " ms!");
				}
			
			counter++;
			// This line runs only inside the loop, so the size is never zero here; for example,
			// the first of 147 chunks gives round(0.68) = 1%.
			int percent = Math.round(100.0f * counter / chunksToGenerate.keySet().size());
			gameEngine.messageManager.setStatusMessage("Calculating World... " + String.valueOf(percent) + "%");
			
			
			// Every chunk is generated into the same octree and action list, so both are reset
			// before the next chunk uses them.
			octree.setValue(0, 0, 0, 0, 0);
			postMapActions.clear();
			}
			
			gameEngine.messageManager.clearStatusMessage();
			
			lastCheckedPosition = new Vector3d( gameEngine.player.x, gameEngine.player.y, gameEngine.player.z );

			Logs.v("bwio",  "DONE IN " +  (int)((System.nanoTime() - preloaderTimestamp) / 1000000f) + " MS" );
			
			
			synchronized (gameEngine.geoExtractorDataSynchronizer) {
				gameEngine.geoExtractorDataSynchronizer.pauseThread = false;
			}
		}
	}
}
