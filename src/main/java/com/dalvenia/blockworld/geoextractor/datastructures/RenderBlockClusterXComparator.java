package com.dalvenia.blockworld.geoextractor.datastructures;

import java.util.Comparator;

/**
 * Puts blocks that can merge along x next to each other, in ascending x.
 */
public class RenderBlockClusterXComparator implements Comparator<RenderBlock> {

	@Override
	public int compare(RenderBlock a, RenderBlock b) {
		// Only equal levelDifference and value may merge. y and z come before x, so each run of
		// one row is contiguous, ascending in x.
		int result = Integer.compare(a.levelDifference, b.levelDifference);
		if (result == 0)
			result = Integer.compare(a.value, b.value);
		if (result == 0)
			result = Float.compare(a.tY, b.tY);
		if (result == 0)
			result = Float.compare(a.tZ, b.tZ);
		if (result == 0)
			result = Float.compare(a.tX, b.tX);
		return result;
	}
}
