/*
 * Draws and hit-tests one cell of a LinearGridLayout. The grid must take the cell through
 * addCellElement before layout, because the cell reads its height and text size from that grid.
 * Render draws the optional background first, then the optional caption strip, then the label.
 * Click runs the handler only for points inside the bounds from the last layout.
 */
package com.dalvenia.blockworld.menu.uicomponents.layouts;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Color;

/**
 * A grid cell. backgroundImage (0 = none) fills the cell. With a labelBackgroundImage the label
 * sits on a caption strip at the bottom of the cell, otherwise it is centred in the cell. The
 * fields are read on every frame.
 */
public class LinearGridCellElement extends UiComponent {

	public final int widthInGridUnits;
	public String label = null;
	public Color labelColor = Color.WHITE;
	public int backgroundImage = 0;
	public int labelBackgroundImage = 0;

	EventHandler onClickEvent = null;
	LinearGridLayout grid = null;

	public LinearGridCellElement(int widthInGridUnits) {
		this.widthInGridUnits = widthInGridUnits;
	}

	public void setOnClickEvent(EventHandler onClickEvent) {
		this.onClickEvent = onClickEvent;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		// Here availableWidth is the exact cell width the grid worked out from widthInGridUnits,
		// not leftover space.
		return setBounds(left, top, availableWidth, grid.cellSize);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		float y = screenY(gameEngine, top, height, scrollTop);
		if (backgroundImage != 0) {
			gameEngine.menuManager.menuRenderer.drawImage(backgroundImage, left, y, width, height);
		}
		if (label == null) {
			return;
		}
		if (labelBackgroundImage != 0) {
			// The strip is 10 px taller than the text, 30 px at the grid's default textSize of 20,
			// and it starts at the cell's lower GL edge y.
			float stripHeight = grid.textSize + 10;
			gameEngine.menuManager.menuRenderer.drawImage(labelBackgroundImage, left, y, width, stripHeight);
			gameEngine.menuManager.menuRenderer.drawText(label, left + width / 2, y + stripHeight / 2, PaintFactory.getPaint(grid.textSize, labelColor.r, labelColor.g, labelColor.b, labelColor.a), 1f, 2, true);
		} else {
			gameEngine.menuManager.menuRenderer.drawText(label, left + width / 2, y + height / 2, PaintFactory.getPaint(grid.textSize, labelColor.r, labelColor.g, labelColor.b, labelColor.a), 1f, 2, true);
		}
	}

	@Override
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		// A cell without a handler never takes a click, so the grid goes on to the later cells.
		if (onClickEvent != null && contains(pageX, pageY)) {
			onClickEvent.run(gameEngine, event);
			return true;
		}
		return false;
	}
}
