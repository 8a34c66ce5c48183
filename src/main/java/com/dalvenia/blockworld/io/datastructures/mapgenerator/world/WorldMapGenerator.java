/*
 * Generates one chunk's terrain into an octree. At complexity 2 the whole chunk becomes a single
 * value chosen by its y (at y = 0 it may also get one tree). Otherwise each column gets a
 * biosphere from WorldBaseAttribute, each cell gets a material from the matching biotope
 * generator, vegetation is drawn over the finished terrain, and the octree is then classified and
 * optimized. The biosphere field is shared state: processChunk sets it per column and
 * getUnitBlockFor reads it, so it must be set before any cell of that column is sampled.
 * checkBreak is called between cells to throttle long runs.
 */
package com.dalvenia.blockworld.io.datastructures.mapgenerator.world;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.AbstractMapGenerator;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.ChunkDrawer;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.DeterministicRandomizer;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.utils.worlddrawer.TreeDrawer;

import java.util.ArrayList;

public class WorldMapGenerator extends AbstractMapGenerator {
    final WorldBaseAttribute worldBaseAttribute;
    final DesertBiotopeGenerator desertBiotopeGenerator;
    final GrasslandBiotopeGenerator grasslandBiotopeGenerator;
    final long seed;
    final int complexity;

    /**
     * Pool for deep solid chunks at complexity 2. Repeated entries weight the pick; for example, 3
     * fills 4 of the 22 slots.
     */
    int[] randomBlockTypes = {2, 3, 3, 3, 3, 4, 5, 5, 5, 8, 8, 8, 8, 9, 10, 24, 26, 28, 30, 31, 32, 33};
    private int biosphere = -1;

    public WorldMapGenerator(long seed, int complexity){
        this.worldBaseAttribute = new WorldBaseAttribute(seed);

        this.desertBiotopeGenerator = new DesertBiotopeGenerator(seed, worldBaseAttribute);
        this.grasslandBiotopeGenerator = new GrasslandBiotopeGenerator(seed, worldBaseAttribute);
        this.seed = seed;
        this.complexity = complexity;
    }

    @Override
    public void processChunk(IoEngine ioEngine, Coordinate coordinate, Octree octree, ArrayList<PostMapAction> postMapActions) {
        int size,
                resolution;

        if(complexity == 2) {
            // The randomizer is built from the seed and the chunk position.
            DeterministicRandomizer deterministicRandomizer = new DeterministicRandomizer(seed, coordinate.x, coordinate.y, coordinate.z);
            if (coordinate.y > 0) {
                // A write at level 0 sets the whole chunk at once.
                octree.setValue(0, 0, 0, 0, 0);
            } else if (coordinate.y == 0) {
                octree.setValue(0, 0, 0, 0, 0);
                // 30 % chance of one tree per surface chunk. It is placed at x and z from 2 up to
                // 16, with trunk height (int)(3 + 10f).
                if (deterministicRandomizer.getFloat() < 0.3) {
                    ChunkDrawer chunkDrawer = new ChunkDrawer(octree, postMapActions);

                    int leavesMaterial = 32;
                    if (deterministicRandomizer.getFloat() > 0.66) {
                        leavesMaterial = 4;
                    } else if (deterministicRandomizer.getFloat() > 0.33) {
                        leavesMaterial = 31;
                    }
                    TreeDrawer.drawSimpleTree(
                            chunkDrawer,
                            2.0f + (deterministicRandomizer.getFloat() * 14.0f),
                            0.0f,
                            2.0f + (deterministicRandomizer.getFloat() * 14.0f),
                            4,
                            (int) (3.0f + (deterministicRandomizer.getFloat() * 10.0f)),
                            5, leavesMaterial
                    );
                }
            } else if (coordinate.y == -1) {
                octree.setValue(
                    0,
                    0,
                    0,
                    0,
                    (deterministicRandomizer.getFloat() < 0.1) ? 3 : 1
                );
            } else {
                // The index is floor(f * 22); for example, f = 0.5 gives index 11, which holds
                // value 8.
                octree.setValue(
                    0,
                    0,
                    0,
                    0,
                    randomBlockTypes[(int) Math.floor(deterministicRandomizer.getFloat() * randomBlockTypes.length)]
                );
            }
        } else {
            // Cells are sampled at world positions offset from the normalized chunk origin.
            Coordinate normalizedCoordinate = coordinate.getCopy().normalizeTo(0);

            // Chunk levels are negative here: level -4 gives size 16 and resolution 4.
            size = (int) Math.pow(2, -coordinate.level);
            resolution = -coordinate.level;

            // low complexity samples every second block at half resolution
            if (complexity == 0) {
                size = (int) Math.floor(size * 0.5f);
            }

            for (int x = 0; x < size; x += 1) {
                for (int z = 0; z < size; z += 1) {
                    if (complexity == 0) {
                        biosphere = worldBaseAttribute.getBiosphere(normalizedCoordinate.x + x * 2, normalizedCoordinate.z + z * 2);
                    } else {
                        biosphere = worldBaseAttribute.getBiosphere(normalizedCoordinate.x + x, normalizedCoordinate.z + z);
                    }
                    for (int y = 0; y < size; y += 1) {
                        if (ioEngine != null) {
                            ioEngine.checkBreak();
                        }
                        if (complexity == 0) {
                            // At complexity 0 each of the 8 cells per axis (for size 16) is
                            // written one level coarser and sampled at even world positions.
                            octree.setValue(
                                    x, y, z, resolution - 1,
                                    getUnitBlockFor(
                                            normalizedCoordinate.x + x * 2,
                                            normalizedCoordinate.y + y * 2,
                                            normalizedCoordinate.z + z * 2
                                    ), false, false, null
                            );
                        } else {
                            octree.setValue(
                                    x, y, z, resolution,
                                    getUnitBlockFor(
                                            normalizedCoordinate.x + x,
                                            normalizedCoordinate.y + y,
                                            normalizedCoordinate.z + z
                                    ), false, false, null
                            );
                        }
                    }
                }
            }

            // Vegetation runs after the terrain loop because the biotope generators read surface
            // materials back from the octree.
            drawVegetation(ioEngine, coordinate, octree, postMapActions);

            // Classification and optimization come last, after all writes including vegetation.
            octree.fullClassificationAndOptimization(ioEngine);
        }
    }

    /**
     * Biosphere values 0 to 3 use the grassland rules, 4 uses the desert rules, and any other
     * value gives 0.
     */
    int getUnitBlockFor(float x, float y, float z) {
        int unitBlock = 0;

        if(biosphere == 0){
            unitBlock = grasslandBiotopeGenerator.getUnitBlockFor(x, y, z);
        } else if(biosphere == 1){
            unitBlock = grasslandBiotopeGenerator.getUnitBlockFor(x, y, z);
        } else if(biosphere == 2){
            unitBlock = grasslandBiotopeGenerator.getUnitBlockFor(x, y, z);
        } else if(biosphere == 3){
            unitBlock = grasslandBiotopeGenerator.getUnitBlockFor(x, y, z);
        } else if(biosphere == 4){
            unitBlock = desertBiotopeGenerator.getUnitBlockFor(x, y, z);
        }

        return unitBlock;
    }

    void drawVegetation(IoEngine ioEngine, Coordinate coordinate, Octree octree, ArrayList<PostMapAction> postMapActions){
        int size;

        Coordinate normalizedCoordinate = coordinate.getCopy().normalizeTo(0);
        // Size is 2^-level without the complexity-0 halving, and checkBreak runs once per column
        // rather than once per cell.
        size = (int) Math.pow(2, -coordinate.level);

        ChunkDrawer chunkDrawer = new ChunkDrawer(octree, postMapActions);

        for(int x=0; x<size; x+=1){
            for(int z=0; z<size; z+=1){
                if(ioEngine != null){
                    ioEngine.checkBreak();
                }
                // The biosphere is looked up again for each column here; the shared field is not
                // read.
                int biosphere = worldBaseAttribute.getBiosphere(normalizedCoordinate.x + x, normalizedCoordinate.z + z);
                if(biosphere == 0){
                    grasslandBiotopeGenerator.drawVegetation(
                            chunkDrawer,
                            normalizedCoordinate,
                            x, z
                    );
                } else if(biosphere == 1){
                    grasslandBiotopeGenerator.drawVegetation(
                            chunkDrawer,
                            normalizedCoordinate,
                            x, z
                    );
                } else if(biosphere == 2){
                    grasslandBiotopeGenerator.drawVegetation(
                            chunkDrawer,
                            normalizedCoordinate,
                            x, z
                    );
                } else if(biosphere == 3){
                    grasslandBiotopeGenerator.drawVegetation(
                            chunkDrawer,
                            normalizedCoordinate,
                            x, z
                    );
                } else if(biosphere == 4){
                    desertBiotopeGenerator.drawVegetation(
                            chunkDrawer,
                            normalizedCoordinate,
                            x, z
                    );
                }
            }
        }
    }
}
