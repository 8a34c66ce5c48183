/*
 * Caches textures keyed by resource id plus the current visual style, so each pair is built once
 * and a style change creates a new texture. The remaining flags are not in the key, so only the
 * first request for a key decides them.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;

import java.util.HashMap;

/**
 * Loads, manages and returns textures
 * 
 */
public class TextureManager {
	final HashMap<String, Texture> textureMap;

	int visualStyle;

	String key;

	Texture texture;

	final OpenGLRenderer renderer;

	public TextureManager( OpenGLRenderer p_OpenGLRenderer ) {
		textureMap = new HashMap<String, Texture>( 50 );
		this.renderer = p_OpenGLRenderer;
	}

	public Texture getTexture(
		int resourceId,
		boolean extractAlpha,
		boolean useRepeatMode,
		boolean modifiable,
		boolean blockmode )
	{
		try
		{
			// If any link in this chain is null, the default style is used.
			visualStyle = renderer.gameDataReceiver.gameData.renderingOptions.textureVisualStyle;
		}
		catch ( NullPointerException e )
		{
			visualStyle = Texture.DEFAULT_VISUALSTYLE;
		}

		// Cache key combines resource and visual style
		key = resourceId + "_" + visualStyle;

		texture = textureMap.get( key );

		if ( texture == null )
		{
			// A null file path makes the texture load from the resource.
			texture = new Texture(
					renderer.activity,
					renderer.glReference,
					resourceId,
					null,
					extractAlpha,
					useRepeatMode,
					modifiable,
					blockmode,
					visualStyle );
			textureMap.put( key, texture );
		}

		return texture;
	}
}
