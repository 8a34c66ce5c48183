package com.dalvenia.blockworld.game.datastructures.mobs;

import static org.junit.Assert.*;

import android.os.Vibrator;
import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.entities.monster.ZuselMonster;
import com.dalvenia.blockworld.game.GameEngine;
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
	PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/** The nearest Old Zusel (id 8). */
	static GenericMob nearestZusel(GameEngine engine) {
		try {
			GenericMob best = null;
			for (GenericMob mob : new ArrayList<GenericMob>(engine.mobManager.mobs)) {
				if (mob.id == 8 && mob.health > 0 && (best == null || distance(engine, mob) < distance(engine, best))) {
					best = mob;
				}
			}
			return best;
		} catch (ConcurrentModificationException e) {
			return null; // the game thread changed the list
		}
	}

	static double distance(GameEngine engine, GenericMob mob) {
		return Math.hypot(mob.x - engine.player.x, mob.z - engine.player.z);
	}

	@Test
	public void aZuselHitFightsBackAndDiesForXpAKillAndALevel() {
		GameEngine engine = SoundTest.startGame(phone.start()).engine();
		StringBuilder seen = new StringBuilder();
		boolean hurt = false;
		GenericMob target = null;
		long end = System.currentTimeMillis() + 150000;
		while ((target == null || engine.mobManager.mobs.contains(target)) && System.currentTimeMillis() < end) {
			GenericMob mob = target != null ? target : nearestZusel(engine);
			if (mob == null) {
				phone.waitMs(300);
				continue;
			}
			double turn = (Math.toDegrees(Math.atan2(mob.x - engine.player.x, engine.player.z - mob.z)) - engine.player.yaw) % 360;
			turn = (turn + 540) % 360 - 180;
			double distance = distance(engine, mob);
			double tilt = Math.toDegrees(Math.atan2(mob.y - engine.player.y, distance)) - engine.player.pitch;
			if (engine.player.selectedMob == mob) {
				// one hit first, so that only this one fights back; then keep the attack button down
				phone.touch(720, 335, target == null ? 100 : 2000);
				target = mob;
			} else if (Math.abs(turn) > (distance < 4 ? 25 : 10) || Math.abs(tilt) > 20) {
				phone.drag(400, 240, 400 + (float) Math.max(-150, Math.min(150, turn * 2)), 240 - (float) Math.max(-150, Math.min(150, tilt)), 300);
			} else if (target != null && distance < 4) {
				phone.waitMs(300); // it comes back to bite
			} else {
				// forward with the jump button down: the start is a pit two blocks deep
				phone.main.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
				phone.touch(620, 400, target == null ? (long) Math.min(1000, 100 * distance) : 300);
				phone.main.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
			}
			hurt |= Shadows.shadowOf(phone.main.getSystemService(Vibrator.class)).getMilliseconds() == 40;
			seen.append(phone.screen());
		}
		assertTrue(phone.waitFor(5000, () -> seen.append(phone.screen()).indexOf("notification: You are now level 2") >= 0));
		assertTrue(seen.indexOf("notification: Level up!") >= 0);
		assertEquals(1, engine.statisticsManager.monsterKillStatistic.get(8).count);
		assertTrue(engine.player.xp >= 120);
		assertTrue(hurt);
	}

	/** Kinds the spawner makes around a player of the given level on flat ground (top block at y 7). */
	static String kinds(GameEngine engine, int ground, int playerLevel) {
		Octree chunk = new Octree();
		for (int i = 0; i < 4; i++) {
			chunk.setValue(i & 1, 0, i >> 1, 1, ground);
		}
		for (int i = 0; i < 16; i++) {
			long code = StaticDataManager.encodeChunkPosition(new Coordinate(i % 4 - 2, 0, i / 4 - 2, -4));
			engine.worldManager.staticDataManager.chunkData.put(code, chunk);
			engine.worldManager.staticDataManager.chunkStatus.put(code, StaticDataManager.STATUS_LOADED);
		}
		engine.player.y = 8;
		engine.player.level = playerLevel;
		Set<String> kinds = new TreeSet<String>();
		for (int i = 0; i < 1500; i++) {
			engine.mobManager.mobSpawner.performSpawning();
			for (GenericMob mob : engine.mobManager.mobs) {
				assertTrue(mob.level >= Math.max(1, playerLevel - 1) && mob.level <= playerLevel + 1);
				kinds.add(mob.getClass().getSimpleName().replace("Monster", ""));
			}
			engine.mobManager.mobs.clear();
		}
		return kinds.toString();
	}

	@Test
	public void spawnerPicksKindsByGroundAndLevel() {
		GameEngine engine = SoundTest.bareEngine();
		assertEquals("[YoungRam, YoungSheep]", kinds(engine, 1, 1));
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
		engine.lootManager.lootCollector.perform();
		engine.lootManager.lootCollector.perform();
		assertEquals(1f, engine.inventoryManager.findObjectInInventory(2000000).count, 0);
		assertEquals(1, engine.renderDataSynchronizer.lootCollectionAnimations.size());
		assertEquals("Loot: 1 x Bone", engine.renderDataSynchronizer.notificationMessages.get(0).text);
		engine.player.xp = 4400;
		engine.player.receiveXp(500, true);
		engine.player.updatePlayerParameters();
		assertEquals(9, engine.player.level);
	}
}
