package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.WireframeCube;
import com.dalvenia.blockworld.synchronizer.datastructures.TemporaryGeometry;

import javax.microedition.khronos.opengles.GL11;

/**
 * Outlines edited blocks whose chunk has not been meshed again yet.
 */
public class TemporaryGeometryRenderer {
	final OpenGLRenderer renderer;
	final WireframeCube cube = new WireframeCube(0, 0, 0, 0.3f);

	public TemporaryGeometryRenderer(OpenGLRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Places each block like SelectedObjectRenderer.renderSelectedStaticObjects: x, y, z at level n
	 * are 1/2^n blocks, and the cube is moved from the block's centre to the sub-block's.
	 */
	public void renderTemporaryGeometry() {
		GL11 gl = renderer.glReference;
		// WireframeCube leaves the line width to its caller.
		gl.glLineWidth(1);
		for (TemporaryGeometry geometry : renderer.gameDataReceiver.temporaryGeometry) {
			// Level 0 gives scale 1 and offset 0: a whole block drawn at x, y, z.
			float scale = (float) Math.pow(2, geometry.level);
			float offset = 0;
			for (int i = 0; i < geometry.level; i++) {
				// Example: at level 2 the scale is 4 and the offset is 1/4 + 1/8 = 0.375, so
				// sub-block x = 5 is drawn at 5/4 - 0.375 = 0.875 as a quarter-size cube.
				offset += (float) (1d / Math.pow(2, i + 2));
			}
			gl.glPushMatrix();
			gl.glTranslatef(geometry.x / scale - offset, geometry.y / scale - offset, geometry.z / scale - offset);
			gl.glScalef(1 / scale, 1 / scale, 1 / scale);
			cube.draw(gl);
			gl.glPopMatrix();
		}
	}
}
