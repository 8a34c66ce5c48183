/*
 * Tests for Coordinate: normalizing to a negative level floors each axis into its chunk, a
 * positive level scales up, float input is floored, and equality depends on the level.
 */
package com.dalvenia.blockworld.geoextractor.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CoordinateTest {

	@Test
	public void normalizeToFloorsIntoTheChunkAndScalesBack() {
		// A block at (-1, 15, 16) at the default level.
		Coordinate block = new Coordinate(-1, 15, 16);
		// At level -4 each axis is floor-divided by 16: -1 gives -1, 15 gives 0 and 16 gives 1.
		assertEquals(new Coordinate(-1, 0, 1, -4), block.getCopy().normalizeTo(-4));
		// At level 3 each axis is multiplied by 8: -1, 15 and 16 become -8, 120 and 128.
		assertEquals(new Coordinate(-8, 120, 128, 3), block.getCopy().normalizeTo(3));
		// Floats round down, not toward zero, so -0.5 becomes -1 and 0.99 becomes 0.
		assertEquals(new Coordinate(-1, 0, 0), new Coordinate(-0.5f, 0.99f, 0f));
		// resetTo floors the same way, so -1.5 becomes -2 and 7.2 becomes 7, and it takes the
		// given level.
		assertEquals(new Coordinate(-2, 7, 3, 1), new Coordinate(0, 0, 0).resetTo(-1.5f, 7.2f, 3f, 1));
	}

	@Test
	public void equalityIncludesTheLevel() {
		// The same position at two levels must not compare equal.
		assertNotEquals(new Coordinate(1, 2, 3, 0), new Coordinate(1, 2, 3, 1));
		// The three-argument constructor is expected to hash like level 0.
		assertEquals(new Coordinate(1, 2, 3, 0).hashCode(), new Coordinate(1, 2, 3).hashCode());
	}
}
