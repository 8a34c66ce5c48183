package com.dalvenia.blockworld.utils;

import android.util.Log;

/**
 * Verbose logging under the given tag; a null message is logged as "null" instead of throwing.
 */
public class Logs {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
