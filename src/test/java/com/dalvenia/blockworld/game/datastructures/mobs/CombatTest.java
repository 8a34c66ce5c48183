/*
 * Drives the game through a simulated phone and checks combat, mob spawning and loot. The first
 * test places one monster and steers the view toward it with drags. It then presses the attack
 * button until the monster leaves the mob list, recording the screen and the vibrator as it goes.
 * The helper kinds builds a flat patch of loaded chunks and runs the spawner many times to collect
 * the mob classes it makes. The last test calls the loot and XP code directly on an engine from
 * SoundTest.bareEngine.
 */
package com.dalvenia.blockworld.game.datastructures.mobs;

import static org.junit.Assert.*;

import android.os.Vibrator;
import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.entities.monster.ZuselMonster;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;
import com.dalvenia.blockworld.game.datastructures.SoundTest;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CombatTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own session, and close
	 * releases it afterwards.
	 */
	PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aZuselHitFightsBackAndDiesForXpAKillAndALevel() {
		GameEngine engine = GameOnPhone.start(phone, "adventure1");
		// The setup below sits between freeze and unfreeze, so the game loop is held while engine
		// settings and the mob list change.
		GameOnPhone.freeze(phone, engine);
		// one level 1 Old Zusel, 1.25 above its ground block as the spawner puts it, three blocks
		// ahead on the flat ground; the spawner keeps it and adds no more in its chunk, and only
		// harmless kinds elsewhere
		engine.configurationManager.setFloat("game_monsteramount", MobManager.DEFAULT_MONSTER_AMOUNT);
		engine.configurationManager.setInteger("game_monstertypes", MobManager.MONSTERTYPES_HARMLESS);
		// The .5 in x and z puts the Zusel in the middle of a block.
		GenericMob zusel = new ZuselMonster(-344.5f, 6.25f, -43.5f, 1);
		engine.mobManager.mobs.add(zusel);
		GameOnPhone.unfreeze(engine);
		StringBuilder seen = new StringBuilder();
		boolean hurt = false;
		// The 150 s limit ends a fight that never finishes, so the asserts below fail instead of
		// the test hanging.
		long end = System.currentTimeMillis() + 150000;
		// The loop runs until the Zusel is gone from the mob list or the time is up.
		while (engine.mobManager.mobs.contains(zusel) && System.currentTimeMillis() < end) {
			// aimed from the eye (1.75 above the feet) at the middle of its body (one block high)
			double distance = Math.hypot(zusel.x - engine.player.x, zusel.z - engine.player.z);
			// Bearing to the mob minus yaw, folded into -180..180 by +540, %360, -180; bearing 0
			// points along -z. Example: bearing 10 and yaw 350 give (10-350+540)%360-180 = 20, a
			// turn of 20 degrees right.
			double turn = (Math.toDegrees(Math.atan2(zusel.x - engine.player.x, engine.player.z - zusel.z)) - engine.player.yaw + 540) % 360 - 180;
			// Elevation from the eye to the mob's middle, minus the current pitch; a positive
			// value means look up.
			double tilt = Math.toDegrees(Math.atan2(zusel.y + 0.5 - engine.player.y - 1.75, distance)) - engine.player.pitch;
			// Attack only once the game itself has selected the Zusel as the target.
			if (engine.player.selectedMob == zusel) {
				phone.touch(720, 335, 1000); // the attack button
			} else if (Math.abs(turn) > 5 || Math.abs(tilt) > 5) {
				// The drag is twice the angle error, clamped to ±150 px, with positive tilt
				// dragging upward; a 20 degree turn gives a 40 px drag right.
				phone.drag(400, 240, 400 + (float) Math.max(-150, Math.min(150, turn * 2)), 240 - (float) Math.max(-150, Math.min(150, tilt * 2)), 300);
			} else {
				phone.key(KeyEvent.KEYCODE_DPAD_UP, 200); // aimed, but too far or at the edge of the selection: a step closer
			}
			// The test counts a 40 ms vibration as the player being hurt; |= keeps the flag set
			// once it has been seen.
			hurt |= Shadows.shadowOf(phone.main.getSystemService(Vibrator.class)).getMilliseconds() == 40;
			// Screen text is accumulated, so notifications that vanish between samples can still
			// be found later.
			seen.append(phone.screen());
		}
		// After the kill, keep recording the screen for up to 5 s until the level-up notification
		// shows.
		assertTrue(phone.waitFor(5000, () -> seen.append(phone.screen()).indexOf("notification: You are now level 2") >= 0));
		assertTrue(seen.indexOf("notification: Level up!") >= 0);
		// Exactly one kill is recorded under key 8 of the kill statistics.
		assertEquals(1, engine.statisticsManager.monsterKillStatistic.get(8).count);
		assertTrue(engine.player.xp >= 120);
		assertTrue(hurt);
	}

	/** Kinds the spawner makes around a player of the given level on flat ground (top block at y 7). */
	static String kinds(GameEngine engine, int ground, int playerLevel) {
		// For i 0..3, i&1 and i>>1 give (0,0), (1,0), (0,1) and (1,1), so the four level-1 cells
		// of the bottom layer all get the ground value.
		Octree chunk = new Octree();
		for (int i = 0; i < 4; i++) {
			chunk.setValue(i & 1, 0, i >> 1, 1, ground);
		}
		// A 4x4 grid of chunk positions from -2 to 1 in x and z; every one shares the same Octree
		// and is marked loaded.
		for (int i = 0; i < 16; i++) {
			long code = StaticDataManager.encodeChunkPosition(new Coordinate(i % 4 - 2, 0, i / 4 - 2, -4));
			engine.worldManager.staticDataManager.chunkData.put(code, chunk);
			engine.worldManager.staticDataManager.chunkStatus.put(code, StaticDataManager.STATUS_LOADED);
		}
		// The player stands at y 8, on top of the top block at y 7.
		engine.player.y = 8;
		engine.player.level = playerLevel;
		// A TreeSet keeps the names sorted, so the string compared in the test does not depend on
		// spawn order.
		Set<String> kinds = new TreeSet<String>();
		// 1500 rounds give rare kinds a chance to appear; clearing after each round means every
		// mob is checked once and each round spawns into an empty list.
		for (int i = 0; i < 1500; i++) {
			engine.mobManager.mobSpawner.performSpawning();
			for (GenericMob mob : engine.mobManager.mobs) {
				// Levels stay within one of the player's level and never go below 1: level 1
				// allows 1..2, and level 5 allows 4..6.
				assertTrue(mob.level >= Math.max(1, playerLevel - 1) && mob.level <= playerLevel + 1);
				// Dropping "Monster" from the class name turns ZuselMonster into Zusel.
				kinds.add(mob.getClass().getSimpleName().replace("Monster", ""));
			}
			engine.mobManager.mobs.clear();
		}
		return kinds.toString();
	}

	@Test
	public void spawnerPicksKindsByGroundAndLevel() {
		// One engine serves every call; each kinds call writes its chunks over those of the call
		// before.
		GameEngine engine = SoundTest.bareEngine();
		assertEquals("[YoungRam, YoungSheep]", kinds(engine, 1, 1));
		// Ground 3 yields nothing at level 1 but frogsters at level 5, so the player level also
		// decides the kind.
		assertEquals("[]", kinds(engine, 3, 1));
		assertEquals("[AngryFrogster, FriendlyFrogster]", kinds(engine, 3, 5));
		assertEquals("[Zusel]", kinds(engine, 2, 1));
		// only harmless monsters: no Zusel (it fights back) and no angry frogsters
		engine.configurationManager.setInteger("game_monstertypes", MobManager.MONSTERTYPES_HARMLESS);
		assertEquals("[]", kinds(engine, 2, 1));
		assertEquals("[FriendlyFrogster]", kinds(engine, 3, 5));
	}

	@Test
	public void lootArrivesOnceAndLiteStopsAtLevel9() {
		GameEngine engine = SoundTest.bareEngine();
		engine.lootManager.lootCreator.addMobLoot(new ZuselMonster(3, 8, 0, 1), 1, 2000000);
		// The collector runs twice, yet the inventory count, the animation and the message each
		// appear once.
		engine.lootManager.lootCollector.perform();
		engine.lootManager.lootCollector.perform();
		assertEquals(1f, engine.inventoryManager.findObjectInInventory(2000000).count, 0);
		assertEquals(1, engine.renderDataSynchronizer.lootCollectionAnimations.size());
		assertEquals("Loot: 1 x Bone", engine.renderDataSynchronizer.notificationMessages.get(0).text);
		// 4400 XP plus 500 gives 4900, and the level computed from that is 9.
		engine.player.xp = 4400;
		engine.player.receiveXp(500, true);
		engine.player.updatePlayerParameters();
		assertEquals(9, engine.player.level);
	}
}
