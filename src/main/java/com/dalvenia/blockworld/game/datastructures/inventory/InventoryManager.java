package com.dalvenia.blockworld.game.datastructures.inventory;

import com.dalvenia.blockworld.game.GameEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's items. selectedItem is an index into list; index 0 is the hand, which is added
 * first and never removed. selectionHistory holds the last three selected or newly added items
 * (quick menu), so every item can be reached from it.
 */
public class InventoryManager {
	static final int historySize = 3;

	final GameEngine gameEngine;
	public List<InventoryObject> list = new ArrayList<InventoryObject>();
	public List<InventoryObject> selectionHistory = new ArrayList<InventoryObject>();
	public int selectedItem = 0;
	public int selectedPrecision = 0;

	public InventoryManager(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	/** An index out of range (for example while a savegame is loading) gives the hand. */
	public InventoryObject getSelectedItem() {
		// list must hold at least the hand; on an empty list list.get(0) throws.
		if (selectedItem < 0 || selectedItem >= list.size()) {
			return list.get(0);
		}
		return list.get(selectedItem);
	}

	/**
	 * index is stored without a range check; an out-of-range index selects the hand until it
	 * becomes valid.
	 */
	public void selectItem(int index) {
		selectedItem = index;
		InventoryObject inventoryObject = getSelectedItem();
		gameEngine.itemManager.get(inventoryObject.itemId).select(inventoryObject, gameEngine);
	}

	public InventoryObject findObjectInInventory(int itemId) {
		for (InventoryObject inventoryObject : list) {
			if (inventoryObject.itemId == itemId) {
				return inventoryObject;
			}
		}
		return null;
	}

	/** Adds to the entry with the same id, or appends a copy, and counts it in the statistics. */
	public void add(InventoryObject inventoryObject) {
		add(inventoryObject, false);
	}

	/**
	 * restore = true is for loading and filling: it sets the count of an existing entry instead
	 * of adding to it, and leaves the statistics alone.
	 */
	public void add(InventoryObject inventoryObject, boolean restore) {
		InventoryObject existing = findObjectInInventory(inventoryObject.itemId);
		if (existing == null) {
			// A new entry starting at 0, so the caller's object is never put into the list and can
			// be reused or cleared afterwards.
			existing = new InventoryObject(inventoryObject.itemId, 0);
			list.add(existing);
			addHistory(existing);
		}
		if (restore) {
			existing.count = inventoryObject.count;
		} else {
			existing.count += inventoryObject.count;
			// Gets the amount just received and the new total, which updates the "most held"
			// value.
			gameEngine.statisticsManager.addInventoryItem(inventoryObject.itemId, inventoryObject.count, existing.count);
		}
	}

	/** Drops the entry; the selection stays on the same item, or goes back to the hand. */
	public void remove(InventoryObject inventoryObject) {
		int index = list.indexOf(inventoryObject);
		// An entry that is not in the list, or whose item is not dropable, is left alone.
		if (index < 0 || !gameEngine.itemManager.get(inventoryObject.itemId).dropable) return;
		list.remove(index);
		// Drops it from the quick menu too, so the menu does not show a removed entry.
		selectionHistory.remove(inventoryObject);
		// Entries after the removed one move down by one, so the index follows its item.
		if (selectedItem == index) {
			selectedItem = 0;
		} else if (selectedItem > index) {
			selectedItem--;
		}
	}

	/** Called every game step: the selected item goes to the head of the selection history. */
	public void checkAddHistory() {
		addHistory(getSelectedItem());
	}

	void addHistory(InventoryObject selected) {
		// Returns early when the item is already at the head, so the call made every step changes
		// nothing.
		if (!selectionHistory.isEmpty() && selectionHistory.get(0).itemId == selected.itemId) return;
		// Walks backwards so that removing an entry does not skip the next one.
		for (int i = selectionHistory.size() - 1; i >= 0; i--) {
			if (selectionHistory.get(i).itemId == selected.itemId) {
				selectionHistory.remove(i);
			}
		}
		selectionHistory.add(0, selected);
		// Keeps only the historySize most recent items.
		while (selectionHistory.size() > historySize) {
			selectionHistory.remove(selectionHistory.size() - 1);
		}
	}
}
