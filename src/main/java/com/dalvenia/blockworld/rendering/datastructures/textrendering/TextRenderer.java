package com.dalvenia.blockworld.rendering.datastructures.textrendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.CubeMesh;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws text in HUD pixels (y up) on the GL thread. Each text is drawn once into a texture, which
 * is kept while it is among the CACHE_SIZE texts drawn last.
 */
public class TextRenderer {
	/**
	 * At most 100 text textures exist at once. The 101st distinct text evicts the least recently
	 * drawn one.
	 */
	static final int CACHE_SIZE = 100;

	final OpenGLRenderer renderer;
	final FloatBuffer vertexBuffer = CubeMesh.toFloatBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	/**
	 * Least recently drawn first. Paints are made anew every frame, so the key holds the paint's
	 * values rather than the paint.
	 */
	final LinkedHashMap<String, TextTexture> cache = new LinkedHashMap<String, TextTexture>(CACHE_SIZE, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, TextTexture> eldest) {
			// true as the map's third constructor argument orders by access, so get() moves an
			// entry to the end and the eldest entry is the least recently drawn.
			if (size() > CACHE_SIZE) {
				// Eviction happens inside put in drawText, so the texture is deleted on the GL
				// thread.
				renderer.glReference.glDeleteTextures(1, new int[] { eldest.getValue().textureId }, 0);
				return true;
			}
			return false;
		}
	};

	static class TextTexture {
		int textureId;
		float width, height;
		FloatBuffer textureBuffer;
	}

	public TextRenderer(OpenGLRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Draws with the client-side arrays of blending mode. centered puts the middle of the text box
	 * at (x, y), otherwise (x, y) is its bottom left corner. alpha fades the whole text.
	 */
	public void drawText(String text, float x, float y, Paint paint, float alpha, int mode, boolean centered) {
		GL11 gl = renderer.glReference;
		// Paints with equal colour, size and boldness share a texture. Other paint settings, such
		// as font or alignment, are not in the key. alpha is not in the key either, so fading
		// reuses the same texture.
		String key = text + "|" + paint.getColor() + "|" + paint.getTextSize() + "|" + (paint.getTypeface() == Typeface.DEFAULT_BOLD) + "|" + mode;
		TextTexture texture = cache.get(key);
		if (texture == null) {
			texture = createTexture(gl, text, paint);
			cache.put(key, texture);
		}

		gl.glPushMatrix();
		if (centered) {
			// Example: a 120 x 30 text centred at (400, 300) is drawn from (340, 285).
			gl.glTranslatef(x - texture.width / 2, y - texture.height / 2, 0);
		} else {
			gl.glTranslatef(x, y, 0);
		}
		// Stretches the unit quad to the text's size in pixels.
		gl.glScalef(texture.width, texture.height, 1);
		// White leaves the bitmap's colours as drawn, and alpha only changes the opacity.
		gl.glColor4f(1, 1, 1, alpha);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, texture.textureId);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texture.textureBuffer);
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}

	/**
	 * Draws the text into the top left of a power-of-two bitmap (GLES1 needs it) and uploads it.
	 */
	TextTexture createTexture(GL11 gl, String text, Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		TextTexture texture = new TextTexture();
		// an empty text still needs a bitmap of at least one pixel
		texture.width = Math.max(1, (float) Math.ceil(paint.measureText(text)));
		// Spans from ascent (negative, above the baseline) to descent, so every glyph fits.
		texture.height = Math.max(1, (float) Math.ceil(metrics.descent - metrics.ascent));
		// Example: a 130 x 27 text gets a 256 x 32 bitmap.
		int bitmapWidth = powerOfTwo(texture.width);
		int bitmapHeight = powerOfTwo(texture.height);

		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		// The baseline sits -ascent below the top, so the highest glyph reaches row 0.
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);

		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		texture.textureId = textureIds[0];
		gl.glBindTexture(GL11.GL_TEXTURE_2D, texture.textureId);
		// Linear filtering without mipmaps. GL's default minification filter needs mipmaps, and
		// the texture would not sample without this.
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		// Clamped so that linear filtering at an edge does not pull in the opposite side of the
		// bitmap.
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL holds its own copy after the upload, so the bitmap can be freed.
		bitmap.recycle();

		// only the used part of the bitmap is shown; y = 0 of the quad takes its lowest used row
		float u = texture.width / bitmapWidth;
		// For 130 x 27 in 256 x 32, u is about 0.508 and v = 27 / 32 = 0.84375.
		float v = texture.height / bitmapHeight;
		texture.textureBuffer = CubeMesh.toFloatBuffer(new float[] { 0, v, u, v, 0, 0, u, 0 });
		return texture;
	}

	static int powerOfTwo(float size) {
		int power = 1;
		// Smallest power of two not below size: 130 gives 256, and 1 gives 1.
		while (power < size) {
			power *= 2;
		}
		return power;
	}
}
