package com.dalvenia.blockworld.rendering.datastructures;

/**
 * The player's position and view as the renderer sees it, made anew every game tick.
 */
public class PlayerInformation {
	/**
	 * All fields are final, so a frame reads one tick's values together and never a mix of two
	 * ticks.
	 */
	public final float x, y, z, pitch, yaw;
	public final double lookAtX, lookAtY, lookAtZ;

	public PlayerInformation(float x, float y, float z, float pitch, float yaw, double lookAtX, double lookAtY, double lookAtZ) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.pitch = pitch;
		this.yaw = yaw;
		this.lookAtX = lookAtX;
		this.lookAtY = lookAtY;
		this.lookAtZ = lookAtZ;
	}
}
