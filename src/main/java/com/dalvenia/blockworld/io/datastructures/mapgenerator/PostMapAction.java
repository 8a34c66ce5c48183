package com.dalvenia.blockworld.io.datastructures.mapgenerator;

import com.dalvenia.blockworld.game.datastructures.persistence.util.MemoryEfficientXmlSerializer;

import java.io.IOException;

/**
 * A block write made while generating a chunk that falls outside it, in the generating chunk's
 * local coordinates at octree level (4 = block). It is applied when the chunk it falls into is
 * loaded.
 */
public class PostMapAction {
    public final int x, y, z, level, value;

    /**
     * Coordinates are relative to the generating chunk and may lie outside 0..15 at level 4, since
     * the write falls outside that chunk.
     */
    public PostMapAction(int x, int y, int z, int level, int value){
        this.x = x;
        this.y = y;
        this.z = z;
        this.level = level;
        this.value = value;
    }

    public void getXmlContent(MemoryEfficientXmlSerializer xmlSerializer) throws IOException {
        // Short tag and attribute names keep saved files small. Whatever reads them back must use
        // the same names A, x, y, z, l, v.
        xmlSerializer.startTag("A");
        xmlSerializer.attribute("x", String.valueOf(x));
        xmlSerializer.attribute("y", String.valueOf(y));
        xmlSerializer.attribute("z", String.valueOf(z));
        xmlSerializer.attribute("l", String.valueOf(level));
        xmlSerializer.attribute("v", String.valueOf(value));
        xmlSerializer.endTag("A");
    }
}
