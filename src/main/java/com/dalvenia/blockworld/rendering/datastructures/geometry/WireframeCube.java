package com.dalvenia.blockworld.rendering.datastructures.geometry;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * The 12 edges of a unit cube centred on the origin, in one colour. The caller sets the line
 * width.
 */
public class WireframeCube {
	final float r, g, b, a;
	/**
	 * 24 vertices, two per edge, because GL_LINES pairs consecutive vertices. draw passes this
	 * count.
	 */
	final FloatBuffer vertexBuffer = CubeMesh.toFloatBuffer(new float[] {
		// bottom
		-0.5f, -0.5f, -0.5f, 0.5f, -0.5f, -0.5f,
		0.5f, -0.5f, -0.5f, 0.5f, -0.5f, 0.5f,
		0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f,
		-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, -0.5f,
		// top
		-0.5f, 0.5f, -0.5f, 0.5f, 0.5f, -0.5f,
		0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f,
		0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f,
		-0.5f, 0.5f, 0.5f, -0.5f, 0.5f, -0.5f,
		// sides
		-0.5f, -0.5f, -0.5f, -0.5f, 0.5f, -0.5f,
		0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f,
		0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
		-0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f
	});

	public WireframeCube(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public void draw(GL11 gl) {
		drawLines(gl, vertexBuffer, 24, r, g, b, a);
	}

	/**
	 * Draws untextured GL_LINES from client-side arrays in blending mode, then restores texturing
	 * and the colour (1,1,1,1).
	 */
	static void drawLines(GL11 gl, FloatBuffer vertices, int count, float r, float g, float b, float a) {
		// Texturing and the texture coordinate array are off while the lines draw, because lines
		// carry no texture coordinates.
		gl.glDisable(GL11.GL_TEXTURE_2D);
		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(r, g, b, a);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL11.GL_LINES, 0, count);
		// Leaves white as the current colour and texturing on, the state the textured drawers
		// expect.
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL11.GL_TEXTURE_2D);
	}
}
