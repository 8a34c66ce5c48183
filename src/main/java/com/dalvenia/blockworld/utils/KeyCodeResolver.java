package com.dalvenia.blockworld.utils;

import android.view.KeyEvent;

public class KeyCodeResolver {

	/**
	 * Readable name of a key code; 99999 is the trackball press that Main posts.
	 */
	public static String getKeyCodeName(int keyCode) {
		if (keyCode == 99999) {
			return "TRACKBALL";
		}
		// Example: KEYCODE_VOLUME_UP becomes VOLUME_UP.
		return KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");
	}
}
