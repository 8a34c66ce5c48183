package com.dalvenia.blockworld.utils;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetReader {

	/**
	 * Reads an asset file completely as UTF-8 text.
	 */
	public static String loadFile(Resources res, String assetPath) throws IOException {
		InputStream in = res.getAssets().open(assetPath);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
