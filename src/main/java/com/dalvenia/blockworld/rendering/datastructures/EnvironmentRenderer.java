package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.CubeMesh;
import com.dalvenia.blockworld.rendering.datastructures.geometry.FullTexturedCube;

import javax.microedition.khronos.opengles.GL11;

public class EnvironmentRenderer {
	final OpenGLRenderer renderer;
	final FullTexturedCube skyCube = new FullTexturedCube();

	public EnvironmentRenderer(OpenGLRenderer renderer) {
		this.renderer = renderer;
		skyCube.bufferToGPU();
	}

	/**
	 * Draws the sky as a unit cube around the eye without depth writes, so everything drawn later
	 * covers it; it lies well inside the fog start (at least 10), and the current clear colour
	 * tints it, so it darkens above y = 150 as the clear colour does.
	 */
	public void renderEnvironment() {
		GL11 gl = renderer.glReference;
		PlayerInformation player = renderer.renderManager.playerInformation;
		float[] clearColor = renderer.renderManager.lightModelManager.fogColor;
		skyCube.setTexture(renderer.textureManager.getTexture(R.drawable.tex_sky, false, false, false, false));
		// Paired with glPopMatrix below, so the translation does not leak into later drawing.
		gl.glPushMatrix();
		gl.glTranslatef(player.x - 0.5f, player.y + 1.25f, player.z - 0.5f);
		gl.glDepthMask(false);
		// fogColor holds the clear colour copied in performLightRendering, so this must run after
		// it in the frame to get the current one.
		gl.glColor4f(clearColor[0], clearColor[1], clearColor[2], 1);
		CubeMesh.begin(gl);
		skyCube.draw(gl);
		CubeMesh.end(gl);
		// Restores white and depth writes, the state later drawers in the frame expect.
		gl.glColor4f(1, 1, 1, 1);
		gl.glDepthMask(true);
		gl.glPopMatrix();
	}
}
