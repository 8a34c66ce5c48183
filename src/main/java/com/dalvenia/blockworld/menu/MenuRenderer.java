package com.dalvenia.blockworld.menu;

import android.graphics.Paint;

import com.dalvenia.blockworld.menu.MenuInformation.ProxiedRenderRequest;

/**
 * Records draw calls on the game thread into the MenuInformation that MenuManager is building.
 * Coordinates are those of ImageRenderer and TextRenderer: HUD pixels, origin bottom left, y up.
 */
public class MenuRenderer {

	MenuInformation menuInformation = new MenuInformation();

	public void drawImage(int resource, float x, float y, float width, float height) {
		menuInformation.requests.add(new ProxiedRenderRequest(resource, x, y, width, height));
	}

	/**
	 * The paint is kept by reference, so it must not be changed afterwards.
	 */
	public void drawText(String text, float x, float y, Paint paint, float alpha, int mode, boolean centered) {
		menuInformation.requests.add(new ProxiedRenderRequest(text, x, y, paint, alpha, mode, centered));
	}
}
