/*
 * Passes data between the game thread and the geometry-extraction side through the shared
 * geoExtractorDataSynchronizer, always inside its monitor. deleteChunk can queue a chunk for
 * re-extraction at any time. perform is throttled to every ninth call; it publishes the player
 * position, view direction, settings and chunk data. It then applies the chunk requests, uncache
 * requests and modification tags the extractor left there, and clears each queue.
 */
package com.dalvenia.blockworld.game.datastructures;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Vector3d;

public class GeometryExtractionBroker
{


    final GameEngine gameEngine;



    /**
     * Call counter that perform uses to skip work.
     */
    int iterator = 0;

    boolean ioThreadIsBusyFlag;

    public GeometryExtractionBroker(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    public void deleteChunk(Coordinate coordinate)
    {
        synchronized (gameEngine.geoExtractorDataSynchronizer)
        {
            // A copy is queued, so later changes to the caller's Coordinate do not alter the
            // queued entry.
            gameEngine.geoExtractorDataSynchronizer.chunksToReGeoExtract.add(coordinate.getCopy());
        }

    }

    public void perform()
    {
        // Returns while the counter is 0 through 7, so the body runs on every ninth call, when the
        // counter has reached 8, and then resets it.
        if(iterator++ < 8) return;
        iterator = 0;

        //copy data
        synchronized (gameEngine.geoExtractorDataSynchronizer)
        {
            gameEngine.geoExtractorDataSynchronizer.position = new Vector3d(gameEngine.player.x, gameEngine.player.y, gameEngine.player.z);
            gameEngine.geoExtractorDataSynchronizer.lookAtVector = new Vector3d(gameEngine.player.lookAtX, gameEngine.player.lookAtY, gameEngine.player.lookAtZ);
            gameEngine.geoExtractorDataSynchronizer.viewingDistance = gameEngine.configurationManager.getInteger("video_viewing_distance", 20);
            // Hands over the reference to the world's chunk data, so both sides share the same
            // structure.
            gameEngine.geoExtractorDataSynchronizer.chunkData = gameEngine.worldManager.staticDataManager.chunkData;
            gameEngine.geoExtractorDataSynchronizer.checkBreakTime = gameEngine.configurationManager.getInteger("performance_threadcheckbreaktime2",5000000);


            //acquire data
            for (Long chunkCode : gameEngine.geoExtractorDataSynchronizer.chunksToRequest)
            {
                Coordinate coord = StaticDataManager.decodeChunkPosition(chunkCode);
                gameEngine.worldManager.staticDataManager.requestChunk(coord);
            }
            // Each queue is cleared after all its entries are applied, under the same lock, so the
            // extractor cannot add entries between the iteration and the clear.
            gameEngine.geoExtractorDataSynchronizer.chunksToRequest.clear();

            for (Long chunkCode : gameEngine.geoExtractorDataSynchronizer.chunksToUncache)
            {
                gameEngine.worldManager.staticDataManager.uncacheChunk(chunkCode);
            }
            gameEngine.geoExtractorDataSynchronizer.chunksToUncache.clear();

            for (Long chunkCode : gameEngine.geoExtractorDataSynchronizer.chunksToTagAsModified)
            {
                gameEngine.worldManager.staticDataManager.chunkStatus.put(chunkCode, StaticDataManager.STATUS_MODIFIED);
            }
            gameEngine.geoExtractorDataSynchronizer.chunksToTagAsModified.clear();



            // Both the local flag and the synchronizer field are true whenever the IO engine has
            // any request pending.
            ioThreadIsBusyFlag = gameEngine.ioDataSynchronizer.requestsForIoEngine.size() > 0;

            gameEngine.geoExtractorDataSynchronizer.ioThreadIsBusy = gameEngine.ioDataSynchronizer.requestsForIoEngine.size() > 0;
        }


    }
    

}
