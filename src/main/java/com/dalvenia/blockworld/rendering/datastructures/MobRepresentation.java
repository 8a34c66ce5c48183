package com.dalvenia.blockworld.rendering.datastructures;

/**
 * A mob as the renderer sees it, made once per game tick and shared with the render thread, so
 * it never changes. yaw is in degrees about +y; style 1..8 picks the texture.
 */
public class MobRepresentation {
	/**
	 * All fields are final, so the render thread sees the object fully built.
	 */
	public final float x, y, z, yaw;
	public final int style;

	public MobRepresentation(float x, float y, float z, float yaw, int style) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.style = style;
	}
}
