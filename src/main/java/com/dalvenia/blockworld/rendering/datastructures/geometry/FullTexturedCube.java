package com.dalvenia.blockworld.rendering.datastructures.geometry;

import com.dalvenia.blockworld.rendering.datastructures.Texture;

import javax.microedition.khronos.opengles.GL11;

/**
 * A unit cube centred on the origin that shows the whole texture on every side. It is built
 * before a GL context exists, so the upload waits for the first draw.
 */
public class FullTexturedCube {
	final CubeMesh mesh = new CubeMesh(1, 0);
	boolean uploaded = false;

	/**
	 * Builds the client-side buffers only.
	 */
	public void bufferToGPU() {
		// A 1 x 1 x 1 box at the origin with scale 1, so its block-grid coordinates run 0 to 1,
		// the whole texture.
		mesh.addCube(1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, null);
	}

	public void setTexture(Texture texture) {
		mesh.setTexture(texture);
	}

	/**
	 * Draws between CubeMesh.begin and end.
	 */
	public void draw(GL11 gl) {
		if (!uploaded) {
			// The first draw runs on the GL thread, where the upload must happen.
			mesh.bufferToGPU(gl);
			uploaded = true;
		}
		mesh.draw(gl, true);
	}
}
