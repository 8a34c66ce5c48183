package com.dalvenia.blockworld.rendering.datastructures;

/**
 * The options the renderer needs, made anew every game tick. currentTranslucentMaterial is the
 * block type around the player's head (24 under water, otherwise 0); textureVisualStyle is one of
 * Texture.VISUALSTYLE_*.
 */
public class RenderingOptions {
	/**
	 * Fog starts at this distance and is at full strength 16 blocks further out.
	 */
	public final int viewingDistance;
	public final int currentTranslucentMaterial;
	public final boolean automaticPerformanceOptimization;
	public final int textureVisualStyle;

	/**
	 * All fields are final, so the options cannot change while a frame reads them.
	 */
	public RenderingOptions(int viewingDistance, int currentTranslucentMaterial, boolean automaticPerformanceOptimization, int textureVisualStyle) {
		this.viewingDistance = viewingDistance;
		this.currentTranslucentMaterial = currentTranslucentMaterial;
		this.automaticPerformanceOptimization = automaticPerformanceOptimization;
		this.textureVisualStyle = textureVisualStyle;
	}
}
