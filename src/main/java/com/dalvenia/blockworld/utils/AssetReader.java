/*
 * Reads a whole asset as text. It opens the asset through the Resources' asset manager, copies it
 * into memory in 4096-byte reads and decodes the bytes as UTF-8.
 */
package com.dalvenia.blockworld.utils;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

	/**
	 * Reads an asset file completely as UTF-8 text.
	 */
	public static String loadFile(Resources res, String assetPath) throws IOException {
		InputStream in = res.getAssets().open(assetPath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;)
				out.write(buffer, 0, read);
			return out.toString("UTF-8");
		} finally {
			// Closing in finally releases the asset stream even when reading or decoding throws.
			in.close();
		}
	}
}
