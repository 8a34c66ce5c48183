package com.dalvenia.blockworld.menu.uicomponents.basics;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * Common base of everything a page or layout holds. Bounds are in page space: pixels from the
 * left and from the top of the page, downwards. They are set by the last layout() call.
 */
public abstract class UiComponent {

	public float left = 0;
	public float top = 0;
	public float width = 0;
	public float height = 0;

	/**
	 * Places the component at (left, top) within availableWidth and returns its height.
	 */
	public abstract float layout(GameEngine gameEngine, float left, float top, float availableWidth);

	/**
	 * Draws at the last laid-out bounds. scrollTop is how far the page is scrolled, and screenY
	 * adds it, so a larger scrollTop moves content up the screen.
	 */
	public void render(GameEngine gameEngine, float scrollTop) {
	}

	/**
	 * Returns true when a handler ran, so no other component takes the click.
	 */
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		return false;
	}

	public void key(GameEngine gameEngine, PointerEvent event) {
	}

	protected float setBounds(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		return height;
	}

	protected boolean contains(float pageX, float pageY) {
		// Half-open on the right and bottom, so a point on a shared edge belongs to only one of
		// two adjacent components.
		return pageX >= left && pageX < left + width && pageY >= top && pageY < top + height;
	}

	/**
	 * GL y (origin bottom left, y up) of the lower edge of a box at page-space top with height h.
	 */
	protected float screenY(GameEngine gameEngine, float top, float h, float scrollTop) {
		// Example: with viewHeight 800, a box at top 100 with height 50 has its lower edge at GL y
		// 650. With scrollTop 30 it moves to 680.
		return gameEngine.userControlManager.viewHeight - top - h + scrollTop;
	}
}
