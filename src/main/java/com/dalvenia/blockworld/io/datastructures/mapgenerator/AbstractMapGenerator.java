package com.dalvenia.blockworld.io.datastructures.mapgenerator;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;

import java.util.ArrayList;

/**
 * Fills the octree of one chunk (level -4; level 4 in the octree is one block). Writes that fall
 * outside the chunk go to postMapActions. ioEngine may be null.
 */
public abstract class AbstractMapGenerator {
    /**
     * chunk is at level -4, so its first block is chunk.x * 16. Check ioEngine for null before
     * using it.
     */
    public abstract void processChunk(IoEngine ioEngine, Coordinate chunk, Octree octree, ArrayList<PostMapAction> postMapActions);
}
