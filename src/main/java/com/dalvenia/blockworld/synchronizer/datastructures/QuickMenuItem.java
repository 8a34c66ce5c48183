/*
 * Plain holder for one quick menu slot: every field is public and set by the constructor, and
 * nothing here checks the values.
 */
package com.dalvenia.blockworld.synchronizer.datastructures;

/**
 * One slot of the HUD's quick select menu.
 */
public class QuickMenuItem {
	public String name;
	public int itemId;
	public float count;
	public int icon;
	public boolean selected;

	public QuickMenuItem(String name, int itemId, float count, int icon, boolean selected) {
		this.name = name;
		this.itemId = itemId;
		this.count = count;
		this.icon = icon;
		this.selected = selected;
	}
}
