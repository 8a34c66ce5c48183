/*
 * Draws into one chunk's octree at a given level and routes any cell that falls outside the chunk
 * into the postMapActions list instead of writing it. The rectangle and sphere brushes reduce to
 * repeated setValue calls, so they follow the same bounds rule.
 */
package com.dalvenia.blockworld.io.datastructures.mapgenerator;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.utils.Vector3d;

import java.util.ArrayList;

public class ChunkDrawer {
    public final Octree octree;
    public final ArrayList<PostMapAction> postMapActions;

    public ChunkDrawer(Octree octree, ArrayList<PostMapAction> postMapActions){
        this.octree = octree;
        this.postMapActions = postMapActions;
    }

    /**
     * Bounds follow the level: at level 4 the chunk spans 0..15, so x = 16 or x = -1 becomes a
     * PostMapAction.
     */
    public void setValue(int x, int y, int z, int level, int newValue){
        int max = (1 << level) - 1; // highest index at this level

        // positions outside the chunk are deferred as post map actions
        if (x < 0 || x > max || y < 0 || y > max || z < 0 || z > max){
            postMapActions.add(new PostMapAction(x, y, z, level, newValue));
        } else {
            octree.setValue(x, y, z, level, newValue);
        }
    }

    /**
     * Ranges are half-open: x = 2 with xSize = 3 covers 2, 3 and 4. A size of 0 or less draws
     * nothing.
     */
    public void setRectangle(int x, int y, int z, int level, int xSize, int ySize, int zSize, int newValue){
        for(int px = x; px < x + xSize; px++) {
            for (int py = y; py < y + ySize; py++) {
                for (int pz = z; pz < z + zSize; pz++) {
                    setValue(px, py, pz, level, newValue);
                }
            }
        }
    }

    /**
     * Fills a cube of side 2 * size that starts size cells before the centre; for example, x = 5
     * with size = 2 covers 3..6.
     */
    public void brushRectangle(int x, int y, int z, int level, int size, int newValue){
        setRectangle(x - size, y - size, z - size, level, size * 2, size * 2, size * 2, newValue);
    }

    /**
     * Steps one unit at a time through the box around the centre. For each point whose offset
     * vector has weight() at most size, it sets the rounded cell.
     */
    public void brushSphere(float x, float y, float z, int level, float size, int newValue){
        for(float px = x - size; px < x + size; px++) {
            for(float py = y - size; py < y + size; py++) {
                for(float pz = z - size; pz < z + size; pz++) {
                    Vector3d distanceVector = new Vector3d(px - x, py - y, pz - z);
                    if(distanceVector.weight() <= size){
                        setValue(Math.round(px), Math.round(py), Math.round(pz), level, newValue);
                    }
                }
            }
        }
    }
}
