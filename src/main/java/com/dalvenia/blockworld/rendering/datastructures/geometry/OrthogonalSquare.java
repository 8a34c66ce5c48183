package com.dalvenia.blockworld.rendering.datastructures.geometry;

import com.dalvenia.blockworld.rendering.datastructures.Texture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * A textured unit square from (0,0) to (1,1) at z = 0, drawn from client-side arrays (enabled by
 * RenderManager.enterBlendingMode) with the current colour.
 */
public class OrthogonalSquare {
	/**
	 * Strip order (0,0), (1,0), (0,1), (1,1) gives two triangles that cover the square.
	 */
	final FloatBuffer vertexBuffer = CubeMesh.toFloatBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });
	// HUD y points up, so y = 0 takes the bitmap's bottom row
	final FloatBuffer textureBuffer = CubeMesh.toFloatBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
	Texture texture;

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void draw(GL11 gl) {
		// setTexture must be called first. The current matrix places and scales the square.
		gl.glBindTexture(GL11.GL_TEXTURE_2D, texture.getTextureId());
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
	}
}
