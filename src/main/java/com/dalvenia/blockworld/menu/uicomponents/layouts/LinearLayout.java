/*
 * Places its children inside the margins, then renders and hit-tests them in the order they were
 * added, so the first child that takes a click wins. Horizontal flow reads each child's width
 * field after that child's layout, because layout returns only the height.
 */
package com.dalvenia.blockworld.menu.uicomponents.layouts;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

import java.util.ArrayList;

/**
 * flow 0 stacks the children from top to bottom, each with the full inner width. flow 1 places
 * them from left to right, each with the width that is left; the row is as high as its tallest
 * child.
 */
public class LinearLayout extends UiComponent {

	/**
	 * Any value other than 1 takes the vertical path.
	 */
	public int flow = 0;

	float marginTop = 0;
	float marginRight = 0;
	float marginBottom = 0;
	float marginLeft = 0;

	final ArrayList<UiComponent> uiComponents = new ArrayList<UiComponent>();

	public void addUiComponent(UiComponent uiComponent) {
		uiComponents.add(uiComponent);
	}

	public void clearAllUiComponents() {
		uiComponents.clear();
	}

	public void setMargin(float top, float right, float bottom, float left) {
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		marginLeft = left;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		float innerLeft = left + marginLeft;
		float innerTop = top + marginTop;
		float innerWidth = availableWidth - marginLeft - marginRight;
		if (flow == 1) {
			float x = innerLeft;
			float rowHeight = 0;
			for (UiComponent uiComponent : uiComponents) {
				// Each child gets the inner width that is still free; with an innerWidth of 300
				// and a first child 120 wide, the second child gets 180.
				rowHeight = Math.max(rowHeight, uiComponent.layout(gameEngine, x, innerTop, innerWidth - (x - innerLeft)));
				x += uiComponent.width;
			}
			// The width runs from left to the end of the last child, plus the right margin.
			return setBounds(left, top, x - left + marginRight, rowHeight + marginTop + marginBottom);
		}
		float y = innerTop;
		for (UiComponent uiComponent : uiComponents) {
			y += uiComponent.layout(gameEngine, innerLeft, y, innerWidth);
		}
		// A vertical layout always claims the full available width, whatever its children's widths
		// are.
		return setBounds(left, top, availableWidth, y - top + marginBottom);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		for (UiComponent uiComponent : uiComponents) {
			uiComponent.render(gameEngine, scrollTop);
		}
	}

	@Override
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		for (UiComponent uiComponent : uiComponents) {
			if (uiComponent.click(gameEngine, event, pageX, pageY)) {
				return true;
			}
		}
		return false;
	}
}
