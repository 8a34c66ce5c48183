package com.dalvenia.blockworld.io.datastructures;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;

import java.util.ArrayList;

/**
 * One chunk job for the IO thread: type 0 loads or generates the chunk and comes back filled in,
 * type 1 saves it. Status 1 means in progress, 2 done.
 */
public class IoSyncRequest {
    public final int type;
    public final long chunk;
    /**
     * Not final, unlike the other request data, so it can be set after the request is made.
     */
    public Octree octree;
    public final ArrayList<PostMapAction> postMapActions;
    public final int complexity;
    /**
     * Stays 0 until the IO thread takes the request; only 1 and 2 carry the meanings above.
     */
    public int status = 0;
    public int worldType = 0;

    public IoSyncRequest(int type, long chunk, Octree octree, ArrayList<PostMapAction> postMapActions, int complexity){
        this.type = type;
        this.chunk = chunk;
        this.octree = octree;
        this.postMapActions = postMapActions;
        this.complexity = complexity;
    }
}
