package com.dalvenia.blockworld.menu;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * One frame of the menu: the draw requests the pages recorded on the game thread, in drawing
 * order. A new one is built for every frame and never changed once it is published, because the
 * GL thread replays it without a lock.
 */
public class MenuInformation {

	/**
	 * type tells which constructor filled the request; fields the other constructor sets hold 0,
	 * null or the defaults.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TEXT = 2;

	public static class ProxiedRenderRequest {
		/**
		 * Every field is final, so a recorded request cannot change afterwards.
		 */
		public final int type;
		public final int resource;
		public final float x, y, width, height;
		public final String text;
		public final Paint paint;
		public final float alpha;
		public final int mode;
		public final boolean centered;

		/**
		 * Images are recorded fully opaque and not centered.
		 */
		public ProxiedRenderRequest(int resource, float x, float y, float width, float height) {
			this.type = TYPE_IMAGE;
			this.resource = resource;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.text = null;
			this.paint = null;
			this.alpha = 1f;
			this.mode = 0;
			this.centered = false;
		}

		public ProxiedRenderRequest(String text, float x, float y, Paint paint, float alpha, int mode, boolean centered) {
			this.type = TYPE_TEXT;
			this.resource = 0;
			this.x = x;
			this.y = y;
			this.width = 0;
			this.height = 0;
			this.text = text;
			this.paint = paint;
			this.alpha = alpha;
			this.mode = mode;
			this.centered = centered;
		}
	}

	public final ArrayList<ProxiedRenderRequest> requests = new ArrayList<ProxiedRenderRequest>();
}
