/*
 * Draws overlays tied to the player's current selection and figure: a scaled wireframe cube around
 * a selected object of type 0, a 2D line of sight from the player along the look direction, and a
 * textured square for the player. Every method reads the selected object from the renderer's game
 * data and the player position from the render manager. The methods that translate or scale push
 * and pop the matrix, so the caller's modelview transform is unchanged afterwards.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.OrthogonalSquare;
import com.dalvenia.blockworld.rendering.datastructures.geometry.WireframeCube;
import com.dalvenia.blockworld.rendering.datastructures.geometry.WireframeLine;

import javax.microedition.khronos.opengles.GL11;

public class SelectedObjectRenderer
{
	/**
	 * One cube instance is reused every frame; only the modelview transform changes where it
	 * appears and how large it is.
	 */
	WireframeCube blackAlphaCube = new WireframeCube(0, 0, 0, 0.3f);
	OpenGLRenderer renderer;

	public SelectedObjectRenderer(OpenGLRenderer p_OpenGLRenderer)
	{
		renderer = p_OpenGLRenderer;
	}

	public void renderSelectedObjects()
	{
		// Check if we have an object to render

		if (renderer.gameDataReceiver.gameData.selectedObject != null)
		{
			// Only static objects are highlighted

			int type = renderer.gameDataReceiver.gameData.selectedObject.type;

			// Only type 0 gets a highlight; any other type draws nothing this frame.
			if (type == 0)
				renderSelectedStaticObjects();
		}
	}

	void render2dLineOfSight()
	{
		GL11 gl = renderer.glReference;

		float lineLength = 100;
		float alpha = 0.05f;

		if (renderer.gameDataReceiver.gameData.selectedObject != null)
		{
			Coordinate c = new Coordinate(renderer.gameDataReceiver.gameData.selectedObject.x, renderer.gameDataReceiver.gameData.selectedObject.y,
					renderer.gameDataReceiver.gameData.selectedObject.z, renderer.gameDataReceiver.gameData.selectedObject.level);

			c.normalizeTo(0);

			alpha = 0.35f;

			// With a selection the line reaches just past it: 1 plus the x/y distance, e.g.
			// offsets of 3 and 4 give a length of 6. Without one it stays 100 long at alpha 0.05.
			lineLength = 1 + (float) Math.sqrt(Math.pow(c.x - renderer.renderManager.playerInformation.x, 2)
					+ Math.pow(c.y - renderer.renderManager.playerInformation.y, 2));
		}

		// The line starts at the player shifted by (-0.5, +0.5) on the plane z = 0.5 and runs
		// along lookAtX/lookAtY scaled by lineLength; it is built and released on every call.
		WireframeLine line = new WireframeLine(renderer.renderManager.playerInformation.x - 0.5f, renderer.renderManager.playerInformation.y + 0.5f,
				0.5f, renderer.renderManager.playerInformation.x - 0.5f + (float) renderer.renderManager.playerInformation.lookAtX * lineLength,
				renderer.renderManager.playerInformation.y + 0.5f + (float) renderer.renderManager.playerInformation.lookAtY * lineLength, 0.5f, 0, 0, 0,
				alpha);
		gl.glLineWidth(2);
		line.draw(gl);
		line.clear(gl);
	}

	void renderSelectedStaticObjects()
	{
		GL11 gl = renderer.glReference;

		SelectedObject selectedObject = renderer.gameDataReceiver.gameData.selectedObject;

		float processStatus = renderer.gameDataReceiver.gameData.processStatus;

		gl.glPushMatrix();

		int selLevelDiff = selectedObject.level;
		// Each level halves the block size, e.g. level 2 gives a factor of 4, so coordinates and
		// cube size are divided by 4.
		float diffScaleFactor = (float) Math.pow(2, selLevelDiff);
		float soX = selectedObject.x / diffScaleFactor;
		float soY = selectedObject.y / diffScaleFactor;
		float soZ = selectedObject.z / diffScaleFactor;
		float sof1 = (float) (1d / Math.pow(2, selLevelDiff + 1));
		// The loop below sums 1/4 + 1/8 + ... once per level, e.g. 0.375 at level 2, shifting the
		// cube onto its sub-block.
		float sof = 0;
		float size;

		// Offset of the sub-block within its level
		for (int i = 0; i < selLevelDiff; i++)
			sof += (float) (1d / Math.pow(2, i + 2));

		// 1. Translate to Position
		gl.glTranslatef(soX - sof, soY - sof, soZ - sof);

		// 2. Scale to adequate size (need to avoid processStatus=0) and draw the cube
		if (renderer.gameDataReceiver.gameData.selectedInventoryItemType == 1)
		{
			size = 1 / diffScaleFactor;
			gl.glScalef(size, size, size);
			gl.glLineWidth(1 * (1 + processStatus * 10));
			blackAlphaCube.draw(gl);
		}
		else if (renderer.gameDataReceiver.gameData.selectedInventoryItemType == 2)
		{
			// The cube grows with processStatus, e.g. level 1 at status 0.5 gives size 0.25;
			// status 0 would shrink it to nothing, so full size is used instead.
			size = 1 / diffScaleFactor * (processStatus > 0 ? processStatus : 1);
			gl.glScalef(size, size, size);
			// Lines thicken as processing advances: status 0.5 gives width 6.
			gl.glLineWidth(1 * (1 + processStatus * 10));
			blackAlphaCube.draw(gl);
		}

		gl.glPopMatrix();
	}

	OrthogonalSquare orthogonalSquare = new OrthogonalSquare();

	public void renderPlayerPerson()
	{
		GL11 gl = renderer.glReference;
		gl.glPushMatrix();
		orthogonalSquare.setTexture(renderer.textureManager.getTexture(renderer.gameDataReceiver.playerImage, true, false, false, false));
		gl.glTranslatef(renderer.renderManager.playerInformation.x - 1.5f, renderer.renderManager.playerInformation.y - 0.65f, 0.5f);
		gl.glScalef(2f, 2f, 1f);
		// When facing left the square is mirrored; translating by -1 in the mirrored frame maps x
		// to 1 - x, so a square spanning 0 to 1 keeps its place.
		if (renderer.renderManager.playerInformation.lookAtX < 0)
		{
			gl.glScalef(-1, 1, 1);
			gl.glTranslatef(-1, 0, 0);
		}
		orthogonalSquare.draw(gl);
		gl.glPopMatrix();
	}

}
