package com.dalvenia.blockworld.game.datastructures.loot;

/**
 * One collected loot icon flying over the HUD. Read by the render thread, so it never changes.
 */
public class LootCollectAnimation {
	/**
	 * System.nanoTime at creation; the animation's progress is measured from it.
	 */
	public final long timestamp;
	public final int icon;
	/** Multiplier of 256 * uiScale. */
	public final float size;
	/** End x as a fraction of the screen width. */
	public final float targetX;

	public LootCollectAnimation(int icon, float size, float targetX) {
		this.timestamp = System.nanoTime();
		this.icon = icon;
		this.size = size;
		this.targetX = targetX;
	}
}
