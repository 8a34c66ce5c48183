package com.dalvenia.blockworld.io.datastructures.mapgenerator;

import java.util.Random;

/**
 * A sequence of floats in [0,1) that depends only on the seed and the position, so every thread
 * and machine builds the same world.
 */
public class DeterministicRandomizer {
    final Random random;

    public DeterministicRandomizer(long seed, int x, int y, int z){
        // java.util.Random gives the same sequence for the same seed on every JVM, and this class
        // depends on that.
        random = new Random(hash(seed, x, y, z));
    }

    public float getFloat(){
        return random.nextFloat();
    }

    /**
     * Mixes seed and position (SplitMix64 finaliser after each step), so neighbouring positions
     * get unrelated sequences.
     */
    public static long hash(long seed, int x, int y, int z){
        long h = mix(seed);
        // The int is sign-extended to long before the xor, so x = -1 flips all 64 bits.
        h = mix(h ^ x);
        h = mix(h ^ y);
        h = mix(h ^ z);
        return h;
    }

    static long mix(long h){
        h += 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
