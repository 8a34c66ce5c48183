package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Fades the world into the sky beyond the viewing distance, so chunks do not appear abruptly at
 * the edge. The fog stays on for the HUD, which is drawn at eye distance 0 and is not fogged.
 */
public class LightModelManager {
	final OpenGLRenderer renderer;
	// the plain sky colour, replaced by the current clear colour each frame
	final float[] fogColor = new float[] { 0.0309f, 0.427f, 0.639f, 1f };

	public LightModelManager(OpenGLRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Runs after the camera transform; the fog reaches full strength 16 blocks beyond the viewing
	 * distance.
	 */
	public void performLightRendering() {
		GL11 gl = renderer.glReference;
		int viewingDistance = renderer.gameDataReceiver.gameData.renderingOptions.viewingDistance;
		// The fog takes the clear colour, so distant geometry fades into the background.
		gl.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, fogColor, 0);
		gl.glFogf(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
		gl.glFogfv(GL11.GL_FOG_COLOR, fogColor, 0);
		// Linear fog: with viewing distance 64, geometry is unfogged up to 64 blocks away and
		// fully fogged at 80.
		gl.glFogf(GL11.GL_FOG_START, viewingDistance);
		gl.glFogf(GL11.GL_FOG_END, viewingDistance + 16);
		gl.glEnable(GL11.GL_FOG);
	}
}
