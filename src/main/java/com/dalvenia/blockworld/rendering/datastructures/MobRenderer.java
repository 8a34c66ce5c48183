/*
 * Draws every received mob as one textured cube that is buffered to the GPU once in the
 * constructor and reused. Each mob picks its texture by its style number. Its matrix is pushed,
 * translated and rotated by yaw before the draw, then popped.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.FullTexturedCube;
import com.dalvenia.blockworld.utils.Vector3d;

import javax.microedition.khronos.opengles.GL11;

public class MobRenderer {

	final OpenGLRenderer renderer;
	final FullTexturedCube cubeMonster;
	Vector3d lookAtVec = new Vector3d(0,0,0);
	Vector3d vecToMob = new Vector3d(0,0,0);
	int textureResource = -1;

	public MobRenderer(OpenGLRenderer renderer) {
		 this.renderer = renderer;
		cubeMonster = new FullTexturedCube();
		cubeMonster.bufferToGPU();
	}


	public void drawMobs() {

		GL11 gl = renderer.glReference;

		lookAtVec.resetTo(renderer.renderManager.playerInformation.lookAtX, renderer.renderManager.playerInformation.lookAtY, renderer.renderManager.playerInformation.lookAtZ);

		for (MobRepresentation mob : renderer.gameDataReceiver.mobs) {

			vecToMob.resetTo(mob.x - renderer.renderManager.playerInformation.x, mob.y - renderer.renderManager.playerInformation.y, mob.z - renderer.renderManager.playerInformation.z);
			double angle = Math.toDegrees(vecToMob.angleBetween(lookAtVec));

			//Apply viewing distance
			if (vecToMob.weight() > 3 && angle > 55 || vecToMob.weight() > renderer.gameDataReceiver.gameData.renderingOptions.viewingDistance) {
				continue;
			}


			// The fallback for any style number without a branch below, including 0.
			textureResource = R.drawable.mob_default;

			if (mob.style == 1) {
				textureResource = R.drawable.mob_sheep_white_female;
			} else if (mob.style == 2) {
				textureResource = R.drawable.mob_sheep_white_male;
			} else if (mob.style == 3) {
				textureResource = R.drawable.mob_wolf_grey;
			} else if (mob.style == 4) {
				textureResource = R.drawable.mob_wolf_bluegrey;
			} else if (mob.style == 5) {
				textureResource = R.drawable.mob_wolf_red;
			} else if (mob.style == 6) {
				textureResource = R.drawable.mob_frogster_angry_blue;
			} else if (mob.style == 7) {
				textureResource = R.drawable.mob_frogster_friendly_purple;
			} else if (mob.style == 8) {
				textureResource = R.drawable.mob_zusel_old;
			}

			cubeMonster.setTexture(renderer.textureManager.getTexture(textureResource, false, false, true, false));

			gl.glPushMatrix();
			// Later GL calls apply to vertices first, so the cube is rotated by yaw about its own
			// origin, then moved to the mob's position and shifted half a unit in world x and z.
			gl.glTranslatef(-0.5f, 0, -0.5f);
			gl.glTranslatef(mob.x, mob.y, mob.z);
			gl.glRotatef(mob.yaw, 0.0f, 1.0f, 0.0f);
			cubeMonster.draw(gl);
			gl.glPopMatrix();

		 }
	 }
}
