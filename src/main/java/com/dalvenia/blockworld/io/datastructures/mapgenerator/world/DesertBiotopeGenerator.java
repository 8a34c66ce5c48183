/*
 * Block and vegetation rules for the desert biotope, both built on the shared WorldBaseAttribute's
 * reference height and tunnel test.
 */
package com.dalvenia.blockworld.io.datastructures.mapgenerator.world;

import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.ChunkDrawer;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.DeterministicRandomizer;
import com.dalvenia.blockworld.utils.worlddrawer.TreeDrawer;

public class DesertBiotopeGenerator {
    final WorldBaseAttribute worldBaseAttribute;
    final long seed;

    /**
     * Last reference height computed by getUnitBlockFor; it is overwritten on every call.
     */
    int referenceHeightValue = -1;

    public DesertBiotopeGenerator(long seed, WorldBaseAttribute worldBaseAttribute){
        this.seed = seed;
        this.worldBaseAttribute = worldBaseAttribute;
    }

    /**
     * Returns 0 only for points above the reference height or inside a tunnel whose y is 0 or
     * more; every other point gets 2. For example, with reference height 3, y = 5 gives 0, y = -1
     * in a tunnel gives 2, and y = 1 gives 2.
     */
    public int getUnitBlockFor(float x, float y, float z){
        int unitBlock = 0;

        referenceHeightValue = worldBaseAttribute.getReferenceHeight(x, z);

        if(y > referenceHeightValue || worldBaseAttribute.isTunnel(x, y, z)){
            if(y < 0){
                unitBlock = 2;
            } else {
                unitBlock = 0;
            }
        } else if(y < 0){
            unitBlock = 2;
        } else {
            unitBlock = 2;
        }

        return unitBlock;
    }

    public void drawVegetation(ChunkDrawer chunkDrawer, Coordinate chunkCoordinate, int x, int z){
        // Heights below 0 are treated as 0.
        int height = Math.max(0, worldBaseAttribute.getReferenceHeight(
                chunkCoordinate.x + x,
                chunkCoordinate.z + z
                ));
        // Only the chunk whose 16-block vertical span holds the surface draws the plant; for
        // example, chunk y = 16 with height 20 gives relativeY = 4.
        if(chunkCoordinate.y <= height && height < chunkCoordinate.y + 16){
            int relativeY = height - chunkCoordinate.y;
            // The randomizer is built from the seed and the surface block's world position.
            DeterministicRandomizer deterministicRandomizer = new DeterministicRandomizer(seed, chunkCoordinate.x + x, chunkCoordinate.y + relativeY, chunkCoordinate.z + z);

            if(deterministicRandomizer.getFloat() < 0.007){
                // Cactus height is (int)(3 + 3f); for example, f = 0.5 gives 4.
                TreeDrawer.drawSimpleCactus(chunkDrawer, x, relativeY, z, 4, (int)(3.0f + (deterministicRandomizer.getFloat() * 3.0f)), 30);
            } else if(deterministicRandomizer.getFloat() < 0.0001){
                TreeDrawer.drawSimpleBush(chunkDrawer, x, relativeY, z, 4, 1, 1, 1, 32);
            }
        }
    }
}
