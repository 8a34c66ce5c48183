package com.dalvenia.blockworld.menu.uicomponents.basics;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

import java.util.ArrayList;

/**
 * A menu page: its components stacked from the top over the full view width, drawn in the order
 * they were added. scrollTop is how far the page is scrolled down, in pixels.
 */
public abstract class AbstractPage {

	final ArrayList<UiComponent> uiComponents = new ArrayList<UiComponent>();

	public float scrollTop = 0;
	/**
	 * While false, MenuManager leaves the menu and back keys to the page's components.
	 */
	public boolean processKeys = true;
	public float contentHeight = 0;

	public void addUiComponent(UiComponent uiComponent) {
		uiComponents.add(uiComponent);
	}

	public void layout(GameEngine gameEngine, float viewWidth) {
		// Each component returns its height and the next one starts below it: heights 60, 35 and
		// 200 give tops 0, 60 and 95.
		float top = 0;
		for (UiComponent uiComponent : uiComponents) {
			top += uiComponent.layout(gameEngine, 0, top, viewWidth);
		}
		// The sum of all heights, 295 in that example.
		contentHeight = top;
	}

	public void render(GameEngine gameEngine) {
		for (UiComponent uiComponent : uiComponents) {
			uiComponent.render(gameEngine, scrollTop);
		}
	}

	/**
	 * Components are asked in the order they were added; the first that returns true ends the
	 * search.
	 */
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		for (UiComponent uiComponent : uiComponents) {
			if (uiComponent.click(gameEngine, event, pageX, pageY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every component gets every key, with no early stop.
	 */
	public void key(GameEngine gameEngine, PointerEvent event) {
		for (UiComponent uiComponent : uiComponents) {
			uiComponent.key(gameEngine, event);
		}
	}

	public abstract void open(GameEngine gameEngine);

	public abstract void show(GameEngine gameEngine);

	public abstract void hide(GameEngine gameEngine);

	public abstract void close(GameEngine gameEngine);
}
