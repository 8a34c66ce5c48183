package com.dalvenia.blockworld.geoextractor.datastructures;

/**
 * Integer grid position at a level: level 0 is one block, -4 a 16-block chunk, +n 1/2^n of a block.
 */
public class Coordinate {

	/**
	 * These fields are mutable and feed hashCode. Changing a coordinate while it is a key in a
	 * hash map loses that entry.
	 */
	public int x, y, z, level;

	public Coordinate(int x, int y, int z) {
		this(x, y, z, 0);
	}

	public Coordinate(float x, float y, float z) {
		// Uses floor rather than a cast: -0.5f gives block -1, where a cast would give 0.
		this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z), 0);
	}

	public Coordinate(int x, int y, int z, int level) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.level = level;
	}

	public Coordinate getCopy() {
		return new Coordinate(x, y, z, level);
	}

	/**
	 * Moves this coordinate to the target level in place; going coarser floors, so block -1 lies
	 * in chunk -1.
	 */
	public Coordinate normalizeTo(int target) {
		int d = target - level;
		if (d > 0) {
			// Going to a finer level multiplies by 2^d. For example, chunk 1 at -4 normalized to 0
			// gives block 16.
			x <<= d;
			y <<= d;
			z <<= d;
		} else if (d < 0) {
			// The arithmetic shift floors. Block 17 to level -4 gives 17 >> 4 = 1, and block -1
			// gives -1.
			x >>= -d;
			y >>= -d;
			z >>= -d;
		}
		level = target;
		return this;
	}

	public Coordinate resetTo(float x, float y, float z, int level) {
		this.x = (int) Math.floor(x);
		this.y = (int) Math.floor(y);
		this.z = (int) Math.floor(z);
		this.level = level;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Coordinate)) {
			return false;
		}
		Coordinate c = (Coordinate) o;
		// level is part of equality, so the same x, y, z at two levels are different keys.
		return x == c.x && y == c.y && z == c.z && level == c.level;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + z) * 31 + level;
	}

	@Override
	public String toString() {
		return "(" + x + " " + y + " " + z + " @" + level + ")";
	}
}
