/*
 * Draws textured rectangles in screen space by translating and scaling one shared
 * OrthogonalSquare. drawImage pushes and pops the GL matrix so the caller's transform is left as
 * it was. drawContour builds a frame out of four thin drawImage strips.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.OrthogonalSquare;

import javax.microedition.khronos.opengles.GL11;

public class ImageRenderer {

	final OpenGLRenderer renderer;
	public final OrthogonalSquare orthogonalSquare = new OrthogonalSquare();
	Texture texture = null;
	
	public ImageRenderer(OpenGLRenderer pRenderer) {
		renderer = pRenderer;
	}

	public void drawImage(int resource, float x, float y, float width, float height) {
		drawImage(resource, x, y, width, height, false);
	}
	
	/**
	 * A negative width or height means the full current view size; for example, width -1 becomes
	 * renderer.currentWidth. The translate comes before the scale, so x and y stay in unscaled
	 * screen units.
	 */
	public void drawImage(int resource, float x, float y, float width, float height, boolean visualStyleModifiable) {
		
		if (width < 0) {
			width =  renderer.currentWidth;
		}
		if (height < 0) {
			height =  renderer.currentHeight;
		}
		
		GL11 gl = renderer.glReference;
		gl.glPushMatrix();
		gl.glTranslatef(x,y,0);
		
		texture = renderer.textureManager.getTexture(resource, true, false, visualStyleModifiable, false);
		
		gl.glScalef(width,height,1);

		orthogonalSquare.setTexture(texture);
		orthogonalSquare.draw(gl);
		
		gl.glPopMatrix();

	}
	
	/**
	 * The right strip is lineWidth taller than the others so it also fills the bottom-right
	 * corner, where the bottom strip ends at x+width.
	 */
	public void drawContour(int resource, float x, float y, float width, float height, float lineWidth) {

		//oben
		drawImage(resource, x, y, width, lineWidth);
		//unten
		drawImage(resource, x, y+height, width, lineWidth);
		//links
		drawImage(resource, x, y, lineWidth, height);
		//rechts
		drawImage(resource, 	x+width, y, lineWidth, height+lineWidth);		
		
	}
	
}
