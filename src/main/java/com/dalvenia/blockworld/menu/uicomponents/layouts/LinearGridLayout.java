package com.dalvenia.blockworld.menu.uicomponents.layouts;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

import java.util.ArrayList;

/**
 * Cells placed from left to right in the order they were added, wrapping to a new row when the
 * next one would not fit. A cell is its width in grid units times cellSize wide and cellSize
 * high.
 */
public class LinearGridLayout extends UiComponent {

	public float cellSize = 150;
	public float textSize = 20;

	final ArrayList<LinearGridCellElement> cells = new ArrayList<LinearGridCellElement>();

	public void addCellElement(LinearGridCellElement cell) {
		// The cell reads cellSize and textSize from its grid when it is laid out and rendered.
		cell.grid = this;
		cells.add(cell);
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		if (cells.isEmpty()) {
			return setBounds(left, top, 0, 0);
		}
		float x = 0;
		float y = 0;
		float maxX = 0;
		for (LinearGridCellElement cell : cells) {
			float w = cell.widthInGridUnits * cellSize;
			// The x > 0 check puts a cell wider than the row on a row of its own, without first
			// leaving an empty row.
			if (x > 0 && x + w > availableWidth) {
				x = 0;
				y += cellSize;
			}
			cell.layout(gameEngine, left + x, top + y, w);
			x += w;
			maxX = Math.max(maxX, x);
		}
		// Example: with cellSize 150, availableWidth 400 and three 1-unit cells, two fit (300) and
		// the third wraps, giving a grid 300 wide and 300 high.
		return setBounds(left, top, maxX, y + cellSize);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		for (LinearGridCellElement cell : cells) {
			cell.render(gameEngine, scrollTop);
		}
	}

	@Override
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		for (LinearGridCellElement cell : cells) {
			if (cell.click(gameEngine, event, pageX, pageY)) {
				return true;
			}
		}
		return false;
	}
}
