package com.dalvenia.blockworld.rendering.datastructures.geometry;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * One line segment in one colour, drawn like WireframeCube.
 */
public class WireframeLine {
	final float r, g, b, a;
	final FloatBuffer vertexBuffer;

	public WireframeLine(float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
		// The endpoints are fixed when the line is made, so a moved line needs a new object.
		vertexBuffer = CubeMesh.toFloatBuffer(new float[] { x1, y1, z1, x2, y2, z2 });
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public void draw(GL11 gl) {
		// Two vertices give exactly one segment.
		WireframeCube.drawLines(gl, vertexBuffer, 2, r, g, b, a);
	}

	/**
	 * The line holds no GL objects, only a client-side buffer, so there is nothing to free.
	 */
	public void clear(GL11 gl) {
	}
}
