/*
 * Tests drawing on a simulated phone through a recording GL object. It follows a new game from the
 * loading message until the player's chunk is loaded, then checks one frame for selection lines,
 * HUD, sky and block textures. It then turns the view to check when the chunk render list is
 * rebuilt. Last it adds a mob next to the player and turns until a mob texture is drawn.
 */
package com.dalvenia.blockworld.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericBlock;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.entities.monster.YoungRamMonster;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.rendering.datastructures.MeshManager;
import com.dalvenia.blockworld.rendering.datastructures.PlayerInformation;

import gl.GlStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/**
	 * True when any of the resources has a texture whose id the recording GL has drawn since it
	 * was last cleared.
	 */
	boolean drawn(GlStandIn gl, int... resources) {
		for (int resource : resources) {
			if (gl.texturesDrawn.contains(phone.renderer.textureManager.getTexture(resource, true, false, false, false).getTextureId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loadingWorldShowsUntilThePlayersChunkIsReadyThenChunksMobsSelectionAndHudAreDrawn() {
		phone.start();
		phone.tap("cmd://play/adventure1");
		// One frame before the world is ready must show the loading message.
		phone.frame();
		assertEquals("Loading World...", phone.renderer.gameDataReceiver.gameData.statusMessage.text);
		final GameEngine engine = phone.engine();
		// The message is cleared and the player's chunk is loaded, so the world is drawable.
		assertTrue(phone.waitFor(60000, () -> phone.renderer.gameDataReceiver.gameData.statusMessage == null
				&& engine.worldManager.staticDataManager.getChunkStatus(engine.player.getPlayerChunkCoordinate()) >= StaticDataManager.STATUS_LOADED));

		// A short drag turns the view. The next frame must then have a selected object.
		phone.drag(600, 200, 600, 260, 200);
		GlStandIn gl = GlStandIn.of(phone.gl);
		// Cleared so only the next frame is counted.
		gl.texturesDrawn.clear();
		gl.linesDrawn = 0;
		phone.frame();
		assertNotNull(phone.renderer.gameDataReceiver.gameData.selectedObject);
		// At least 12 lines, the edge count of one cube outline around the selection.
		assertTrue(gl.linesDrawn >= 12);
		assertTrue(drawn(gl, R.drawable.hud_stats_hp) && drawn(gl, R.drawable.hud_stats_mana) && drawn(gl, R.drawable.hud_stats_xp)
				&& drawn(gl, R.drawable.hud_menu) && drawn(gl, R.drawable.hud_jump) && drawn(gl, R.drawable.hud_move));
		assertTrue(drawn(gl, R.drawable.tex_sky));
		// Ids of every known block texture. Any one of them drawn counts as chunks drawn.
		int[] blockTextures = new int[engine.blockManager.blockMap.size()];
		int i = 0;
		for (GenericBlock block : engine.blockManager.blockMap.values()) {
			blockTextures[i++] = block.textureResourceId;
		}
		assertTrue(drawn(gl, blockTextures));

		// Turning round rebuilds the list of chunks to draw at once, not only after a second; the cap
		// a slow frame puts on far chunks is lifted with the rebuild after a second.
		MeshManager meshes = phone.renderer.meshManager;
		long built;
		// Draws frames until the render list was rebuilt within the last 0.5 s, so the one-second
		// timer cannot cause the next rebuild.
		do {
			phone.frame();
			built = ReflectionHelpers.getField(meshes, "lastRenderListUpdate");
		} while (System.nanoTime() - built > 500000000L);
		PlayerInformation eye = phone.renderer.renderManager.playerInformation;
		// Negating the x and z of the look direction turns the view round.
		phone.renderer.renderManager.playerInformation = new PlayerInformation(eye.x, eye.y, eye.z, eye.pitch, eye.yaw, -eye.lookAtX, eye.lookAtY, -eye.lookAtZ);
		meshes.calculateCulling(phone.gl);
		// The rebuild time changed, so turning rebuilt the list at once.
		assertNotEquals(built, (long) ReflectionHelpers.getField(meshes, "lastRenderListUpdate"));
		// A marker value: only a later rebuild overwrites it.
		ReflectionHelpers.setField(meshes, "chunkBreakWeight", 12345.0);
		// 1.3 s passes the one-second rebuild.
		phone.waitMs(1300);
		assertNotEquals(12345.0, ReflectionHelpers.getField(meshes, "chunkBreakWeight"));

		// The player stands in a pit at (-348, 6, -35) facing -z, and the ground around is flat (top block
		// at y 7). One level 1 Young Ram is put 1.25 above it, as the spawner puts a mob, 7 blocks to the
		// right in the player's chunk, outside the view until it turns; it stays where it is put.
		GameOnPhone.freeze(phone, engine);
		GenericMonster ram = new YoungRamMonster(-341.5f, 8.25f, -37.5f, 1);
		ram.walkingRadius = 0;
		engine.mobManager.mobs.add(ram);
		GameOnPhone.unfreeze(engine);
		// Waits until the renderer has received at least one mob.
		assertTrue(phone.waitFor(60000, () -> !phone.renderer.gameDataReceiver.mobs.isEmpty()));
		int[] mobTextures = { R.drawable.mob_default, R.drawable.mob_sheep_white_female, R.drawable.mob_sheep_white_male, R.drawable.mob_wolf_grey,
				R.drawable.mob_wolf_bluegrey, R.drawable.mob_wolf_red, R.drawable.mob_frogster_angry_blue, R.drawable.mob_frogster_friendly_purple,
				R.drawable.mob_zusel_old };
		// Up to 40 drags of 100 px to the right, each followed by one frame whose textures alone
		// are checked, until one of the mob textures is drawn.
		for (int turn = 0; turn < 40 && !drawn(gl, mobTextures); turn++) {
			phone.drag(500, 240, 600, 240, 100);
			gl.texturesDrawn.clear();
			phone.frame();
		}
		assertTrue(drawn(gl, mobTextures));
	}
}
