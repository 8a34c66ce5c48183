/*
 * Checks the player's movement physics. A running game covers falling and fall damage, while
 * walls, steps, water and ghost mode are tested by calling the physics step directly. walk puts
 * the player at a start point and runs physicEngine.perform a set number of times with the same
 * walking energy. Each case therefore depends only on the blocks set beforehand and the step
 * count.
 */
package com.dalvenia.blockworld.game.datastructures.physicengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;
import com.dalvenia.blockworld.game.datastructures.player.Player;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhysicEngineTest {
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aFallFromEightBlocksLandsOnTheGroundAndHurts() {
		final GameEngine engine = GameOnPhone.start(phone, "adventure1");
		GameOnPhone.freeze(phone, engine);
		// From y 14 to the landing height of 6 is the eight-block fall.
		engine.player.y = 14;
		GameOnPhone.unfreeze(engine);
		// The player must be exactly at y 6 and no longer in the air within 10 s.
		assertTrue("lands", phone.waitFor(10000, () -> engine.player.y == 6f && !engine.player.isInAir));
		assertTrue("hurt: " + engine.player.health, engine.player.health < 90);
		assertTrue(phone.waitFor(5000, () -> phone.screen().contains("combat: -")));
	}

	@Test
	public void wallsStepsWaterAndGhostMode() {
		GameEngine engine = GameOnPhone.start(phone, "adventure1");
		GameOnPhone.freeze(phone, engine);
		StaticDataManager world = engine.worldManager.staticDataManager;
		Player player = engine.player;
		// The wall and the water span x -347..-338. The step exists only for x -342 and up, across
		// z -42..-39.
		for (int x = -347; x <= -338; x++) {
			world.setValue(x, 6, -44, 0, 3); // a wall two blocks high along -z
			world.setValue(x, 7, -44, 0, 3);
			world.setValue(x, 6, -36, 0, 24); // water along +z
			world.setValue(x, 6, -35, 0, 24);
			for (int z = -42; z <= -39 && x >= -342; z++) {
				world.setValue(x, 6, z, 0, 3); // a step one block high along +x
			}
		}

		walk(engine, -344.5f, 6, -40.5f, 0, -0.2f, 40);
		// The wall block at z -44 has its face at -43, and the player stops at -42.75, 0.25 before
		// it.
		assertEquals("stopped by the wall", -42.75f, player.z, 0.01f);
		assertEquals(6f, player.y, 0.01f);
		// Walking +x from -344.5 reaches the step at x -342 and ends on top of it at y 7.
		walk(engine, -344.5f, 6, -40.5f, 0.2f, 0, 30);
		assertEquals("climbed the step", 7f, player.y, 0.01f);
		assertTrue(player.x > -341.5f);

		walk(engine, -344.5f, 6, -38.5f, 0, 0.2f, 5);
		// Distance walked on land in 5 steps toward +z.
		float onLand = player.z + 38.5f;
		walk(engine, -344.5f, 6, -34.1f, 0, -0.2f, 5);
		// Distance walked in 5 steps toward -z, starting inside the water block at z -35; it must
		// be between 0.3 and 0.8 of the land distance.
		float inWater = -34.1f - player.z;
		assertTrue("water slows: " + inWater + " vs " + onLand, inWater < 0.8f * onLand && inWater > 0.3f * onLand);

		engine.ghostMode = true;
		// At y 9 there is nothing below, so the ghost must keep its height and go through the wall
		// past z -45.
		walk(engine, -344.5f, 9, -40.5f, 0, -0.2f, 40);
		assertEquals("ghosts float", 9f, player.y, 0.01f);
		assertTrue("and pass walls", player.z < -45f);
	}

	/** Game steps from a place, with the stick held: the walking energy is set before each step. */
	static void walk(GameEngine engine, float x, float y, float z, float energyX, float energyZ, int steps) {
		Player player = engine.player;
		player.x = x;
		player.y = y;
		player.z = z;
		// Clearing energyY keeps vertical motion from a previous case out of this one.
		player.energyY = 0;
		for (int i = 0; i < steps; i++) {
			player.energyX = energyX;
			player.energyZ = energyZ;
			engine.physicEngine.perform(player);
		}
	}
}
