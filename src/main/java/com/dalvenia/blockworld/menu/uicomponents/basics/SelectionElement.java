package com.dalvenia.blockworld.menu.uicomponents.basics;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridCellElement;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridLayout;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Color;

import java.util.ArrayList;

/**
 * A row of options for one configuration key. valueType: 1 Integer, 2 Float, 3 Boolean; it must
 * be the type the key's readers use. optionCellWidth is the width of each option in grid units.
 * The option equal to the stored value is highlighted; a click stores its value, then runs the
 * change Runnable.
 */
public class SelectionElement extends UiComponent {

	final int valueType;
	final String configKey;
	final Object defaultValue;
	final int optionCellWidth;
	final LinearGridLayout grid = new LinearGridLayout();
	final ArrayList<LinearGridCellElement> cells = new ArrayList<LinearGridCellElement>();
	final ArrayList<Object> values = new ArrayList<Object>();
	Runnable onChange = null;

	public SelectionElement(GameEngine gameEngine, int valueType, String configKey, Object defaultValue, int optionCellWidth) {
		this.valueType = valueType;
		this.configKey = configKey;
		this.defaultValue = defaultValue;
		this.optionCellWidth = optionCellWidth;
		// Option rows use 45-unit cells and 18-size text, smaller than the 50-unit cells of the
		// crafting and quest grids.
		grid.cellSize = 45;
		grid.textSize = 18;
	}

	/**
	 * Adds one option.
	 */
	public void addOptions(String label, final Object value) {
		LinearGridCellElement cell = new LinearGridCellElement(optionCellWidth);
		cell.label = label;
		cell.setOnClickEvent(new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				// Stored before onChange runs, so the callback already sees the new value.
				setValue(gameEngine, value);
				if (onChange != null) {
					onChange.run();
				}
			}
		});
		cells.add(cell);
		values.add(value);
		grid.addCellElement(cell);
	}

	public void setOnChangeEvent(Runnable onChange) {
		this.onChange = onChange;
	}

	Object getValue(GameEngine gameEngine) {
		if (valueType == 1) {
			// The casts require defaultValue to match valueType; any other type throws
			// ClassCastException.
			return gameEngine.configurationManager.getInteger(configKey, (Integer) defaultValue);
		} else if (valueType == 2) {
			return gameEngine.configurationManager.getFloat(configKey, (Float) defaultValue);
		}
		// Any valueType other than 1 or 2 is read as Boolean.
		return gameEngine.configurationManager.getBoolean(configKey, (Boolean) defaultValue);
	}

	void setValue(GameEngine gameEngine, Object value) {
		if (valueType == 1) {
			gameEngine.configurationManager.setInteger(configKey, (Integer) value);
		} else if (valueType == 2) {
			gameEngine.configurationManager.setFloat(configKey, (Float) value);
		} else {
			gameEngine.configurationManager.setBoolean(configKey, (Boolean) value);
		}
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		float h = grid.layout(gameEngine, left, top, availableWidth);
		// Takes the grid's own width, not availableWidth.
		return setBounds(left, top, grid.width, h);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		// Read on every frame: the page is reused and the value may change elsewhere.
		Object current = getValue(gameEngine);
		for (int i = 0; i < cells.size(); i++) {
			LinearGridCellElement cell = cells.get(i);
			// The equality is exact, between boxed values: Float 0.5f matches only a stored 0.5f,
			// and never an Integer or a Double.
			if (values.get(i).equals(current)) {
				cell.backgroundImage = R.drawable.alphaw_50;
				cell.labelColor = Color.BLACK;
			} else {
				cell.backgroundImage = R.drawable.alphab_50;
				cell.labelColor = Color.WHITE;
			}
		}
		grid.render(gameEngine, scrollTop);
	}

	@Override
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		return grid.click(gameEngine, event, pageX, pageY);
	}
}
