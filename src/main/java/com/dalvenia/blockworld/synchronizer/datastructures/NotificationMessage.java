package com.dalvenia.blockworld.synchronizer.datastructures;

/**
 * A message box that slides in at the top of the screen. The HUD drives mode (0 = waiting,
 * 1 = slide in, 2 = shown, 3 = slide out) and timestamp (nanoTime of the last mode change).
 * A fast message is shown for half the time.
 */
public class NotificationMessage {
	public String text;
	public int icon;
	public boolean fast;
	/**
	 * Starts waiting with timestamp 0; the HUD sets timestamp whenever it changes mode.
	 */
	public int mode = 0;
	public long timestamp = 0;

	public NotificationMessage(String text, int icon) {
		this(text, icon, false);
	}

	public NotificationMessage(String text, int icon, boolean fast) {
		this.text = text;
		this.icon = icon;
		this.fast = fast;
	}
}
