/*
 * Fetches a URL's body through the plain URL stream, buffering it in 4096-byte reads and decoding
 * it as UTF-8 whatever charset the server names.
 */
package com.dalvenia.blockworld.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WebsiteReader {

	/**
	 * HTTP GET of the url; returns the whole body as text.
	 */
	public static String read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;)
				out.write(buffer, 0, read);
			return out.toString("UTF-8");
		} finally {
			// The finally block closes the stream even if reading fails.
			in.close();
		}
	}
}
