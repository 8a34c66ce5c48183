/*
 * Draws the menu frame held in the renderer's gameDataReceiver by walking its requests in recorded
 * order and passing each one to the image or text renderer.
 */
package com.dalvenia.blockworld.menu;

import com.dalvenia.blockworld.menu.MenuInformation.ProxiedRenderRequest;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;

/**
 * Replays the recorded menu requests on the GL thread, already in blending and HUD mode.
 */
public class ProxiedRenderRequestInterpretor {

	final OpenGLRenderer renderer;

	public ProxiedRenderRequestInterpretor(OpenGLRenderer renderer) {
		this.renderer = renderer;
	}

	public void renderProxiedRequests() {
		MenuInformation menuInformation = renderer.gameDataReceiver.menuInformation;
		// With no menu frame present, nothing is drawn.
		if (menuInformation == null) {
			return;
		}
		for (ProxiedRenderRequest request : menuInformation.requests) {
			if (request.type == MenuInformation.TYPE_IMAGE) {
				renderer.imageRenderer.drawImage(request.resource, request.x, request.y, request.width, request.height);
			} else {
				renderer.textRenderer.drawText(request.text, request.x, request.y, request.paint, request.alpha, request.mode, request.centered);
			}
		}
	}
}
