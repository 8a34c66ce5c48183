package com.dalvenia.blockworld.rendering.datastructures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.dalvenia.blockworld.utils.Logs;

import java.io.File;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

public class Texture
{

	public static final int VISUALSTYLE_HIGHRES = 0;
	public static final int VISUALSTYLE_MINECRAFT = 1;
	public static final int VISUALSTYLE_SOLID = 2;
	public static final int VISUALSTYLE_HIGHRES_BORDERLESS = 3;

	public static final int DEFAULT_VISUALSTYLE = VISUALSTYLE_HIGHRES;

	// Handle to the texture in OpenGL
	private int mTextureId = -1;

	/**
	 * Loads a texture into OpenGL.
	 * Supports alpha channel extraction and visual style changes.
	 * 
	 * @param p_Context Android context
	 * @param p_Gl GL parameter
	 * @param p_ResourceId Android resource to load if no file is given
	 * @param p_FilePath Path to the custom texture file; if null, the resource is loaded. Takes a full path.
	 * @param extractAlpha Try to extract the alpha channel?
	 * @param useRepeatMode Automatically repeat the texture when out of range
	 * @param visualStyleModifiable If set to true, the visual style may scale and cut the texture
	 *            and disable texture filtering.
	 * @param blockSwitchMode Whether the texture is a block texture; block textures get their
	 *            border cut out in modified visual styles
	 * @param visualStyle One of VISUALSTYLE_HIGHRES, VISUALSTYLE_MINECRAFT,
	 *            VISUALSTYLE_HIGHRES_BORDERLESS, VISUALSTYLE_SOLID
	 */
	public Texture(
		Context p_Context,
		GL11 p_Gl,
		int p_ResourceId,
		File p_FilePath,
		boolean extractAlpha,
		boolean useRepeatMode,
		boolean visualStyleModifiable,
		boolean blockSwitchMode,
		int visualStyle )
	{
		Bitmap inputBitmap = null;
		ByteBuffer bb = null;
		IntBuffer ib;

		boolean mipMapMode = true;
		boolean minecraftMode = false;

		// Default 0.25 only takes effect in a style that sets minecraftMode; the default style
		// loads at full size.
		float imgScaleFactor = 0.25f;
		float imgScaleStartCutOut = 0.00f;
		float imgScaleSizeCutOut = 1f;

		if ( visualStyleModifiable )
		{
			if ( visualStyle == VISUALSTYLE_MINECRAFT )
			{
				minecraftMode = true;
				mipMapMode = false;

				if ( blockSwitchMode )
				{
					imgScaleStartCutOut = 0.05f;
					imgScaleSizeCutOut = 0.9f;
				}
			}
			else if ( visualStyle == VISUALSTYLE_SOLID )
			{
				minecraftMode = true;
				mipMapMode = false;
				// At 1/128 a 128-pixel texture shrinks to one pixel, giving a solid color.
				imgScaleFactor = 1 / 128f;

				// Make solid colors by cutting out a small square in the
				// middle

				if ( blockSwitchMode )
				{
					imgScaleStartCutOut = 0.15f;
					imgScaleSizeCutOut = 0.7f;
				}
			}
			else if ( visualStyle == VISUALSTYLE_HIGHRES_BORDERLESS )
			{
				minecraftMode = true;
				imgScaleFactor = 1.00f;

				if ( blockSwitchMode )
				{
					imgScaleStartCutOut = 0.1f;
					imgScaleSizeCutOut = 0.8f;
				}
			}
		}

		// The reciprocal steps through source pixels: a factor of 0.25 samples every fourth pixel.
		float imgScaleFactorAdapter = 1 / ( imgScaleFactor );

		// Load from the resource, or from the custom file if one is given and exists
		if ( p_FilePath == null || p_FilePath.exists() == false )
		{
			inputBitmap = BitmapFactory
					.decodeResource(
							p_Context.getResources(),
							p_ResourceId );
		}
		else if ( p_FilePath.exists() == true )
		{
			inputBitmap = BitmapFactory
					.decodeFile( p_FilePath
							.getAbsolutePath() );
		}

		int inputBitmapWidth = inputBitmap.getWidth();
		int inputBitmapHeight = inputBitmap.getHeight();

		int bufferWidth = inputBitmapWidth;
		int bufferHeight = inputBitmapHeight;

		// Convert the ARGB pixels to the byte order OpenGL expects
		if ( extractAlpha )
		{
			bb = ByteBuffer
					.allocateDirect( inputBitmap.getHeight()
							* inputBitmap.getWidth()
							* 4 );

			bb.order( ByteOrder.nativeOrder() );
			ib = bb.asIntBuffer();

			int pixel;
			for ( int y = 0; y < inputBitmapHeight; y++ )
			{
				for ( int x = 0; x < inputBitmapWidth; x++ )
				{
					pixel = inputBitmap.getPixel(
							x,
							y );
					int red = ( pixel >> 16 ) & 0xFF;
					int green = ( pixel >> 8 ) & 0xFF;
					int blue = pixel & 0xFF;
					// Without a mask the sign extends, but shifting left by 24 afterwards discards
					// the extra bits, so alpha survives.
					int alpha = pixel >> 24;
					// Packs as ABGR ints, which a little-endian buffer stores as the RGBA bytes
					// OpenGL reads.
					pixel = ( alpha << 24 ) | ( blue << 16 )
							| ( green << 8 )
							| red;
					ib.put( pixel );
				}
			}

			ib.position( 0 );
			bb.position( 0 );
		}

		// Downscaling and cutting out the border only apply when alpha is not extracted; otherwise
		// the full-size alpha buffer is uploaded.
		if ( minecraftMode && !extractAlpha )
		{
			// Each side is at least 1 pixel so tiny scale factors still produce a valid texture.
			bufferWidth = Math.max(
					1,
					(int) Math.floor( inputBitmap.getWidth()
							* imgScaleFactor ) );

			bufferHeight = Math.max(
					1,
					(int) Math.floor( inputBitmap.getHeight()
							* imgScaleFactor ) );

			// The cut-out trims a border: start 0.15 with size 0.7 samples the middle 70 % of the
			// image.
			float ofsX = inputBitmap.getWidth() * imgScaleStartCutOut;
			float ofsY = inputBitmap.getHeight() * imgScaleStartCutOut;

			// Produce a downscaled copy of the middle part of the bitmap
			bb = ByteBuffer.allocateDirect( bufferWidth * bufferHeight * 4 );

			bb.order( ByteOrder.nativeOrder() );
			ib = bb.asIntBuffer();

			for ( int y = 0; y < bufferHeight; y++ )
			{
				for ( int x = 0; x < bufferWidth; x++ )
				{
					int pixel = inputBitmap.getPixel(
							(int) Math.floor( ofsX
									+ ( x * imgScaleFactorAdapter )
									* imgScaleSizeCutOut ),
							(int) Math
									.floor( ofsY
											+ ( y * imgScaleFactorAdapter )
											* imgScaleSizeCutOut ) );

					int red = ( pixel >> 16 ) & 0xFF;
					int green = ( pixel >> 8 ) & 0xFF;
					int blue = pixel & 0xFF;
					int alpha = ( pixel >> 24 ) & 0xFF;

					pixel = ( alpha << 24 ) | ( blue << 16 )
							| ( green << 8 )
							| red;
					// An overflow is logged and the pixel dropped rather than aborting the load.
					try
					{
						ib.put( pixel );
					}
					catch ( BufferOverflowException e )
					{
						Logs.v("bwg", "BUFFER " + x + " / " + y );
					}
				}
			}

			ib.position( 0 );
			bb.position( 0 );
		}

		// Generate a handle and set properties
		int[] textureHandle = new int[1];
		p_Gl.glGenTextures(
				1,
				textureHandle,
				0 );

		mTextureId = textureHandle[0];

		p_Gl.glBindTexture(
				GL11.GL_TEXTURE_2D,
				mTextureId );

		// Linear filtering is used for the default style; modified styles keep hard pixel edges
		// with nearest filtering.
		if ( mipMapMode )
		{
			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_MIN_FILTER,
					GL11.GL_LINEAR );
			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_MAG_FILTER,
					GL11.GL_LINEAR );
		}
		else
		{
			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_MIN_FILTER,
					GL11.GL_NEAREST );
			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_MAG_FILTER,
					GL11.GL_NEAREST );

		}

		if ( useRepeatMode )
		{
			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_WRAP_S,
					GL11.GL_REPEAT );

			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_WRAP_T,
					GL11.GL_REPEAT );
		}
		else
		{
			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_WRAP_S,
					GL11.GL_CLAMP_TO_EDGE );

			p_Gl.glTexParameterf(
					GL11.GL_TEXTURE_2D,
					GL11.GL_TEXTURE_WRAP_T,
					GL11.GL_CLAMP_TO_EDGE );
		}

		// If pixels were converted manually, upload them
		if ( bb != null )
		{
			p_Gl.glTexImage2D(
					GL11.GL_TEXTURE_2D,
					0,
					GL11.GL_RGBA,
					bufferWidth,
					bufferHeight,
					0,
					GL11.GL_RGBA,
					GL11.GL_UNSIGNED_BYTE,
					bb );
			bb.clear();
		}
		else
		{
			GLUtils.texImage2D(
					GL11.GL_TEXTURE_2D,
					0,
					inputBitmap,
					0 );
		}
	}

	/**
	 * Gets the OpenGL handle to that texture.
	 * 
	 * @return the OpenGL texture id
	 */
	public int getTextureId()
	{
		return mTextureId;
	}
}
