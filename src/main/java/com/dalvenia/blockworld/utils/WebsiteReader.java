package com.dalvenia.blockworld.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebsiteReader {

	/**
	 * HTTP GET of the url; returns the whole body as text.
	 */
	public static String read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
