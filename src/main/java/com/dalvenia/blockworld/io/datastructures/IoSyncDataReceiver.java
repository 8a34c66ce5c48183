/*
 * Takes one request from the synchronizer's queue on each call and carries it out. Without a
 * network connection, a load request (type 0) reads the chunk file, or generates the chunk and
 * saves it when no file exists; a save request (type 1) writes the octree to disk. With a
 * connection, a load request is filled node by node from server messages. Finished load requests
 * get status 2 and go onto the game engine's queue. The synchronizer's isBusy flag is raised when
 * work is taken and lowered only when the incoming queue is empty after the request.
 */
package com.dalvenia.blockworld.io.datastructures;

import android.util.Log;

import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.AbstractMapGenerator;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.world.WorldMapGenerator;
import com.dalvenia.blockworld.utils.Logs;

import java.io.File;
import java.io.IOException;

public class IoSyncDataReceiver {
    /**
     * The request taken by the latest receive call, kept public so IoEngine can hand it back after
     * an IOException. It is reset to null at the start of every call.
     */
    public IoSyncRequest request = null;
    Long seed = null;
    String baseFilePath = null;
    IoSyncRequest ioSyncRequest;
    final IoEngine ioEngine;

    public IoSyncDataReceiver(IoEngine ioEngine){
        this.ioEngine = ioEngine;
    }

    /**
     * Checks that a node index lies inside a cube of 2^level cells per axis; for example, level 4
     * allows 0..15. Levels below 0, and levels of 31 or more, are refused so the shift cannot
     * overflow.
     */
    private static boolean isNodeInRange(int x, int y, int z, int level){
        if(level < 0 || level >= Integer.SIZE - 1){
            return false;
        }
        int max = (1 << level) - 1; // highest index at this level
        return x >= 0 && x <= max && y >= 0 && y <= max && z >= 0 && z <= max;
    }

    public void receive() throws IOException {
        request = null;
        long timestamp;

        // Everything shared with the game side is read under the synchronizer's lock. The slow
        // disk, generation and network work below runs after the lock is released.
        synchronized(ioEngine.ioDataSynchronizer){
            ioEngine.reducedProcessingPower = ioEngine.ioDataSynchronizer.reducedProcessingPower;

            if(ioEngine.ioDataSynchronizer.requestsForIoEngine.size() > 0){
                ioEngine.ioDataSynchronizer.isBusy = true;

                // Load requests go first: the first type-0 entry is taken out of order. Only when
                // no load request is queued is the head of the queue served.
                for(int i=0; i<ioEngine.ioDataSynchronizer.requestsForIoEngine.size(); i++){
                    if(ioEngine.ioDataSynchronizer.requestsForIoEngine.get(i).type == 0){
                        request = ioEngine.ioDataSynchronizer.requestsForIoEngine.remove(i);
                        break;
                    }
                }
                if(request == null) {
                    request = ioEngine.ioDataSynchronizer.requestsForIoEngine.remove(0);
                }

                // Seed, base path and pause length are copied only when a request is taken, so on
                // idle passes they keep their previous values.
                seed = ioEngine.ioDataSynchronizer.seed;
                baseFilePath = ioEngine.ioDataSynchronizer.baseFilePath;

                ioEngine.checkBreakTime = ioEngine.ioDataSynchronizer.checkBreakTime;
            }
        }
        if(request != null){
            Logs.v("bwio", "[IO] NEXT REQUEST!");
            if(ioEngine.connection == null) {
                if (request.type == 0) {
                    // Status 1 marks the request as in progress until it is handed back with
                    // status 2.
                    request.status = 1;

                    Coordinate coord = StaticDataManager.decodeChunkPosition(request.chunk);
                    timestamp = System.nanoTime();

                    File chunkFile = ioEngine.chunkSavegameSaver.getChunkFile(baseFilePath, request.chunk);
                    if (chunkFile.exists()) {
                        ioEngine.chunkSavegameLoader.loadChunk(
                                chunkFile,
                                request.octree,
                                request.postMapActions
                        );
                        // When the octree has resaveAfterLoad set after loading, the same file is
                        // written again at once.
                        if(request.octree.resaveAfterLoad){
                            Logs.v("bwio", "[IO] Chunk " + coord + " performs resave after upgrading");
                            ioEngine.chunkSavegameSaver.saveChunk(
                                    chunkFile,
                                    request.octree,
                                    request.postMapActions
                            );
                        }
                        Logs.v("bwio",
                                "[IO] Chunk " + coord + " loaded in "+ (int)((System.nanoTime() - timestamp)/1000000.0f) + " ms!");
                    } else {
                        // Only world type 0 has a generator; for other world types the octree is
                        // saved exactly as it came in.
                        if(request.worldType == 0) {
                            AbstractMapGenerator mapGenerator =
                                    new WorldMapGenerator(
                                            (long) seed,
                                            request.complexity
                                    );
                            mapGenerator.processChunk(
                                    ioEngine,
                                    coord,
                                    request.octree,
                                    request.postMapActions
                            );
                        }
                        Logs.v("bwio",
                                "[IO] Chunk " + coord + " generated in "+ (int)((System.nanoTime() - timestamp)/1000000.0f) + " ms!");
                        // Saving the generated chunk means the next load for this position finds
                        // the file and reads it instead of generating again.
                        ioEngine.chunkSavegameSaver.saveChunk(
                                chunkFile,
                                request.octree,
                                request.postMapActions
                        );
                    }

                    request.status = 2;
                    // The hand-back is done under the synchronizer's lock because the game engine
                    // reads the same list.
                    synchronized (ioEngine.ioDataSynchronizer){
                        ioEngine.ioDataSynchronizer.requestsForGameEngine.add(request);
                    }
                }
                if (request.type == 1) {
                    Logs.v("bwio",
                            "[IO] Chunk " + StaticDataManager.decodeChunkPosition(request.chunk) + " is getting saved to disk");
                    ioEngine.chunkSavegameSaver.saveChunk(
                        ioEngine.chunkSavegameSaver.getChunkFile(baseFilePath, request.chunk),
                        request.octree,
                        request.postMapActions
                    );
                    Logs.v("bwio",
                            "[IO] Chunk " + StaticDataManager.decodeChunkPosition(request.chunk) + " is now on disk!");
                    // Dropping the octree reference after the save leaves the written chunk held
                    // only by whoever else still points to it.
                    if (request.octree != null) {
                        request.octree = null;
                    }
                }
            } else {
                if(request.type == 0){
                    Log.v("bwio", "[IO] Request chunk from server...");
                    // Online mode asks the server for the chunk and then consumes "chunk" messages
                    // until "endofchunk" arrives. Messages of any other form are skipped.
                    ioEngine.connection.send("chunk", "getchunk", new String[]{String.valueOf(request.chunk)});
                    while(true){
                        String current = ioEngine.connection.waitForNextMessage("chunk");
                        if(current.startsWith("node,")){
                            // A node message has the form node,x,y,z,level,value,flag, and fields
                            // past the seventh are ignored. Messages with too few fields, bad
                            // numbers or indices outside the chunk are logged and dropped, so one
                            // bad line does not abort the chunk.
                            String[] stringData = current.split(",");
                            if(stringData.length >= 7){
                                try {
                                    int x = Integer.parseInt(stringData[1]);
                                    int y = Integer.parseInt(stringData[2]);
                                    int z = Integer.parseInt(stringData[3]);
                                    int level = Integer.parseInt(stringData[4]);
                                    int value = Integer.parseInt(stringData[5]);
                                    if(isNodeInRange(x, y, z, level)){
                                        request.octree.setValue(
                                                x,
                                                y,
                                                z,
                                                level,
                                                value,
                                                false,
                                                true,
                                                Boolean.parseBoolean(stringData[6])
                                        );
                                    } else {
                                        Log.v("bwio", "[IO] Ignoring node outside of chunk");
                                    }
                                } catch (NumberFormatException e) {
                                    Log.v("bwio", "[IO] Ignoring malformed node message");
                                }
                            } else {
                                Log.v("bwio", "[IO] Ignoring incomplete node message");
                            }
                        }
                        if(current.equals("endofchunk")){
                            request.status = 2;
                            synchronized (ioEngine.ioDataSynchronizer){
                                ioEngine.ioDataSynchronizer.requestsForGameEngine.add(request);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // isBusy is cleared only when nothing else is queued, so the game side sees the engine as
        // busy until the queue drains.
        synchronized(ioEngine.ioDataSynchronizer){
            if(ioEngine.ioDataSynchronizer.requestsForIoEngine.size() == 0){
                ioEngine.ioDataSynchronizer.isBusy = false;
            }
        }
    }
}
