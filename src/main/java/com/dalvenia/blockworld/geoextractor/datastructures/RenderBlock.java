package com.dalvenia.blockworld.geoextractor.datastructures;

/**
 * One box to draw: translation t, scale s (1 unless it is a sub-block), edge size and the number
 * of merged blocks per axis (cluster, 1 when not merged).
 */
public class RenderBlock {
	public float tX = 0, tY = 0, tZ = 0;
	public float sX = 1, sY = 1, sZ = 1;
	public int clusterX = 1, clusterY = 1, clusterZ = 1;
	public float size = 1;
	public int levelDifference = 0;
	public int value = 0;
	/**
	 * The orginalCoordinate fields are left alone by addTranslation and addScale.
	 */
	public int orginalCoordinateX, orginalCoordinateY, orginalCoordinateZ;

	public void addTranslation(float x, float y, float z) {
		tX += x;
		tY += y;
		tZ += z;
	}

	/**
	 * Multiplies, so repeated calls compound: scaling by 0.5 twice gives 0.25.
	 */
	public void addScale(float x, float y, float z) {
		sX *= x;
		sY *= y;
		sZ *= z;
	}
}
