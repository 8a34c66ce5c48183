package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;

/**
 * The backdrop around the camera. The sky is the clear colour that RenderManager.clearScreen sets
 * (it darkens above y = 150), so nothing more is drawn and the GL state is left as CubeMesh
 * expects it.
 */
public class EnvironmentRenderer {
	final OpenGLRenderer renderer;

	public EnvironmentRenderer(OpenGLRenderer renderer) {
		this.renderer = renderer;
	}

	public void renderEnvironment() {
	}
}
