/*
 * Block and vegetation rules for the grassland biotope. getUnitBlockFor picks a material from the
 * point's height relative to the shared reference height, the tunnel test and a fractal material
 * noise. drawVegetation places trees and bushes only on surface blocks of material 8 or 1, which
 * it reads back from the octree that terrain generation has already filled.
 */
package com.dalvenia.blockworld.io.datastructures.mapgenerator.world;

import com.dalvenia.blockworld.game.datastructures.particlesystem.UnifiedParticle;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.ChunkDrawer;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.DeterministicRandomizer;
import com.dalvenia.blockworld.utils.worlddrawer.TreeDrawer;

public class GrasslandBiotopeGenerator {
    final WorldBaseAttribute worldBaseAttribute;
    final long seed;

    int referenceHeightValue = -1;

    public GrasslandBiotopeGenerator(long seed, WorldBaseAttribute worldBaseAttribute){
        this.seed = seed;
        this.worldBaseAttribute = worldBaseAttribute;
    }

    public int getUnitBlockFor(float x, float y, float z){
        // 2 is the default. It is kept for the band -2 ≤ y ≤ 2 under the surface and for noise
        // ranges the rules below leave open.
        int unitBlock = 2;

        referenceHeightValue = worldBaseAttribute.getReferenceHeight(x, z);

        // Points above the surface or inside tunnels get the water material when y is below 0, and
        // 0 otherwise.
        if(y > referenceHeightValue || worldBaseAttribute.isTunnel(x, y, z)){
            if(y < 0){
                unitBlock = UnifiedParticle.MATERIAL_WATER;
            } else {
                unitBlock = 0;
            }
        } else if(y <= 2 && y >= -2){
            // keeps the default block
        } else {
            // Noise is sampled at the world position times 0.05, so one noise unit spans 20
            // blocks.
            float materialNoise = worldBaseAttribute.materialNoise.getFractalNoise(x * 0.05f, y * 0.05f, z * 0.05f);

            // Below y = 16: noise above 0.7 gives 8, and above 0.5 gives 1 (below y = 0 it keeps
            // 2). Otherwise the surface block itself gives 1 and deeper points fall into the bands
            // below.
            if(y < 16) {
                if(materialNoise > 0.7){
                    unitBlock = 8;
                } else if (materialNoise > 0.5) {
                    if(y < 0){
                        // Nichts
                    } else {
                        unitBlock = 1;
                    }
                } else {
                    if(referenceHeightValue == y && y >= 0){
                        unitBlock = 1;
                    } else {
                        if(materialNoise > 0.3){
                            // These bands are reached only with noise between 0.3 and 0.5. For
                            // example, 0.47 gives 33, 0.422 gives 10, and 0.35 gives 3.
                            if(materialNoise > 0.45 && materialNoise < 0.5){
                                unitBlock = 33;
                            } else if(materialNoise > 0.42 && materialNoise < 0.425){
                                unitBlock = 10;
                            } else if(materialNoise > 0.41 && materialNoise < 0.415){
                                unitBlock = 26;
                            } else if(materialNoise > 0.40 && materialNoise < 0.402){
                                unitBlock = 28;
                            } else {
                                unitBlock = 3;
                            }
                        } else {
                            unitBlock = 9;
                        }
                    }
                }
            } else {

                // From y = 16 up: noise above 0.9 gives 3, above 0.4 gives 1, 0.2 or less gives 9,
                // and values between 0.2 and 0.4 keep 2 (so noise 0.3 gives 2).
                if(materialNoise > 0.9){
                    unitBlock = 3;
                } else if(materialNoise > 0.4f){
                    unitBlock = 1;
                } else {
                    if(!(materialNoise > 0.2)){
                        unitBlock = 9;
                    }
                }
            }

        }

        return unitBlock;
    }

    public void drawVegetation(ChunkDrawer chunkDrawer, Coordinate chunkCoordinate, int x, int z){
        int height = worldBaseAttribute.getReferenceHeight(
                chunkCoordinate.x + x,
                chunkCoordinate.z + z
        );

        // Requires the surface to be at height 2 or more and inside this chunk's 16-block vertical
        // span.
        if(height >= 2 && chunkCoordinate.y <= height && height < chunkCoordinate.y + 16){
            int relativeY = height - chunkCoordinate.y;
            // Reads the surface block from the octree at level 4, so the terrain must already be
            // written before this runs.
            int material = chunkDrawer.octree.getNode(x, relativeY, z, 4).value;
            if(material == 8 || material == 1){
                DeterministicRandomizer deterministicRandomizer = new DeterministicRandomizer(seed, chunkCoordinate.x + x, chunkCoordinate.y + relativeY, chunkCoordinate.z + z);

                if(deterministicRandomizer.getFloat() < 0.02){
                    int leavesMaterial = 32;
                    if(deterministicRandomizer.getFloat() > 0.66){
                        leavesMaterial = 4;
                    } else if(deterministicRandomizer.getFloat() > 0.33) {
                        leavesMaterial = 31;
                    }

                    // Trees start one block above the surface, and trunk height is (int)(3 + 6f);
                    // for example, f = 0.5 gives 6.
                    TreeDrawer.drawSimpleTree(chunkDrawer, x, relativeY + 1, z, 4, (int)(3.0f + (deterministicRandomizer.getFloat() * 6.0f)), 5, leavesMaterial);
                } else if(deterministicRandomizer.getFloat() < 0.01){
                    // Each bush extent is Math.round(f * 0.8), which is 0 for f below 0.625 and 1
                    // from 0.625 up to 1.
                    TreeDrawer.drawSimpleBush(chunkDrawer, x, relativeY + 1, z, 4,
                            (int)Math.round(deterministicRandomizer.getFloat() * 0.8),
                            (int)Math.round(deterministicRandomizer.getFloat() * 0.8),
                            (int)Math.round(deterministicRandomizer.getFloat() * 0.8),
                            4
                    );
                }
            }
        }
    }
}
