package com.dalvenia.blockworld.io.datastructures.mapgenerator.world;

import com.dalvenia.blockworld.io.datastructures.mapgenerator.DeterministicRandomizer;

/**
 * Height, biosphere, tunnels and material noise of the world. Everything is a pure function of
 * the seed and the coordinates, so two generators on two threads build the same chunks.
 */
public class WorldBaseAttribute {
    /**
     * The fixed spawn of WorldManager.createPlayerWorldSpawn. The land around it is drawn towards
     * height 5, so the player's feet at y 6 stand on its top.
     */
    static final int SPAWN_X = -348;
    static final int SPAWN_Z = -35;
    static final int SPAWN_HEIGHT = 5;
    static final float SPAWN_RADIUS = 32f;

    final ValueNoise heightNoise;
    final ValueNoise biosphereNoise;
    final ValueNoise tunnelNoiseA;
    final ValueNoise tunnelNoiseB;
    public final ValueNoise materialNoise;

    public WorldBaseAttribute(long seed){
        // Each noise gets its own salt, so the five are independent of one another. Changing a
        // salt changes every world made from a given seed.
        heightNoise = new ValueNoise(seed, 1);
        biosphereNoise = new ValueNoise(seed, 2);
        tunnelNoiseA = new ValueNoise(seed, 3);
        tunnelNoiseB = new ValueNoise(seed, 4);
        materialNoise = new ValueNoise(seed, 5);
    }

    /**
     * 0 to 3 are grassland, 4 is desert. Areas span a few hundred blocks.
     */
    public int getBiosphere(int x, int z){
        // Lattice points lie 256 blocks apart, which gives areas of a few hundred blocks. y is
        // fixed at 0 for a flat 2D map.
        float noise = biosphereNoise.getFractalNoise(x / 256f, 0, z / 256f);
        if(noise > 0.6f){
            return 4;
        }
        // Noise from 0 to 0.6 spreads over 0 to 3. For example, 0.2 gives (int)1.33 = 1 and 0.5
        // gives 3. The min covers 0.6 itself, which would give 4.
        return Math.min(3, (int)(noise * 4 / 0.6f));
    }

    /**
     * The y of the topmost ground block of a column, about -20 to 30; below 0 grassland fills up
     * with water.
     */
    public int getReferenceHeight(float x, float z){
        // Noise shifted to -0.5..0.5 and multiplied by 60 gives at most 4 ± 30. The lattice is 64
        // blocks apart.
        float height = 4 + (heightNoise.getFractalNoise(x / 64f, 0, z / 64f) - 0.5f) * 60;

        float distanceToSpawn = (float) Math.sqrt((x - SPAWN_X) * (x - SPAWN_X) + (z - SPAWN_Z) * (z - SPAWN_Z));
        if(distanceToSpawn < SPAWN_RADIUS){
            // Linear blend from 5 at the spawn to the noise height at the radius. For example, 16
            // blocks out with noise height 15 gives 5 + 10 * 0.5 = 10.
            height = SPAWN_HEIGHT + (height - SPAWN_HEIGHT) * (distanceToSpawn / SPAWN_RADIUS);
        }
        // Rounds .5 up: 4.5 gives 5, and -4.5 gives -4.
        return Math.round(height);
    }

    /**
     * Winding tunnels where two noises are both near their middle, at least 4 blocks below the
     * surface.
     */
    public boolean isTunnel(float x, float y, float z){
        // Checked before either 3D noise is sampled, so columns above the limit cost only one
        // height lookup.
        if(y > getReferenceHeight(x, z) - 4){
            return false;
        }
        // y is divided by 12, while x and z are divided by 20, so the noise changes faster
        // vertically than horizontally.
        float a = tunnelNoiseA.getNoise(x / 20f, y / 12f, z / 20f) - 0.5f;
        float b = tunnelNoiseB.getNoise(x / 20f, y / 12f, z / 20f) - 0.5f;
        // Both offsets must be small at once, within a radius of about 0.055 (0.055² ≈ 0.003). One
        // noise alone near its middle would form a sheet; requiring both gives a line where two
        // sheets cross.
        return a * a + b * b < 0.003f;
    }

    /**
     * Value noise: random values in [0,1) on the integer lattice, smoothly interpolated.
     */
    public static class ValueNoise {
        final long seed;

        public ValueNoise(long seed, int salt){
            this.seed = DeterministicRandomizer.hash(seed, salt, 0, 0);
        }

        float getLatticeValue(int x, int y, int z){
            // The top 24 bits divided by 2^24 give [0,1). A float holds 24 bits, so the conversion
            // is exact.
            return (DeterministicRandomizer.hash(seed, x, y, z) >>> 40) / (float) (1 << 24);
        }

        static float smooth(float t){
            // Smoothstep: 0 at t=0, 1 at t=1, flat at both ends so neighbouring cells join without
            // creases. t=0.5 gives 0.5.
            return t * t * (3 - 2 * t);
        }

        static float lerp(float a, float b, float t){
            return a + (b - a) * t;
        }

        public float getNoise(float x, float y, float z){
            // floor, not a cast, so a negative input falls in the cell below: -0.3 lies in cell -1
            // with fraction 0.7.
            int x0 = (int) Math.floor(x);
            int y0 = (int) Math.floor(y);
            int z0 = (int) Math.floor(z);
            float tx = smooth(x - x0);
            float ty = smooth(y - y0);
            float tz = smooth(z - z0);

            // Interpolated along x first, then y, then z. In vYZ, the first digit is the y offset
            // and the second the z offset.
            float v00 = lerp(getLatticeValue(x0, y0, z0), getLatticeValue(x0 + 1, y0, z0), tx);
            float v10 = lerp(getLatticeValue(x0, y0 + 1, z0), getLatticeValue(x0 + 1, y0 + 1, z0), tx);
            float v01 = lerp(getLatticeValue(x0, y0, z0 + 1), getLatticeValue(x0 + 1, y0, z0 + 1), tx);
            float v11 = lerp(getLatticeValue(x0, y0 + 1, z0 + 1), getLatticeValue(x0 + 1, y0 + 1, z0 + 1), tx);

            return lerp(lerp(v00, v10, ty), lerp(v01, v11, ty), tz);
        }

        /**
         * Four octaves, each of double frequency and half weight; about 0..1.
         */
        public float getFractalNoise(float x, float y, float z){
            float sum = 0;
            float weight = 1;
            float totalWeight = 0;
            float frequency = 1;
            for(int octave = 0; octave < 4; octave++){
                sum += getNoise(x * frequency, y * frequency, z * frequency) * weight;
                totalWeight += weight;
                weight *= 0.5f;
                frequency *= 2;
            }
            // Dividing by the total weight 1.875 (1 + 0.5 + 0.25 + 0.125) keeps the result in the
            // range of a single octave.
            return sum / totalWeight;
        }
    }
}
