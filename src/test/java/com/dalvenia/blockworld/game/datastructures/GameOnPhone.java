package com.dalvenia.blockworld.game.datastructures;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;

/**
 * Starts a game from the intro page with monsters off, for the tests of moving, physics, mining
 * and building. The player's chunk (-22, 0, -3) is made flat, stone up to y 5 and air above, and
 * the player stands at (-344.5, 6, -40.5) facing -z.
 */
public class GameOnPhone {

	public static GameEngine start(PhoneSession phone, String play) {
		phone.start();
		// Written before the game is started from the page.
		phone.main.getSharedPreferences("BW", Activity.MODE_PRIVATE).edit().putFloat("game_monsteramount", 0f).commit();
		phone.tap("cmd://start");
		phone.tap("cmd://play/" + play);
		final GameEngine engine = phone.engine();
		// A player no longer in the air stands on loaded ground. This is the sign the chunk is
		// there.
		assertTrue("the player's chunk loads", phone.waitFor(60000, () -> !engine.player.isInAir));
		// The world is edited only while the game's steps are held.
		freeze(phone, engine);
		StaticDataManager world = engine.worldManager.staticDataManager;
		// Must succeed. The edits below are not checked.
		assertTrue(world.setValue(-22, 0, -3, -4, 3));
		for (int x = -176; x < -168; x++) {
			for (int z = -24; z < -16; z++) {
				world.setValue(x, 3, z, -1, 0);
				// Arithmetic shift floors negatives: x -176..-169 gives -44..-43, and z -24..-17
				// gives -6..-5.
				world.setValue(x >> 2, 1, z >> 2, -3, 0);
			}
		}
		engine.geometryExtractionBroker.deleteChunk(new Coordinate(-344, 6, -40));
		engine.player.x = -344.5f;
		engine.player.y = 6;
		engine.player.z = -40.5f;
		engine.player.yaw = engine.player.pitch = 0;
		unfreeze(engine);
		return engine;
	}

	/** Holds the game's steps (the loop then only takes input), so a test may use its managers. */
	public static void freeze(PhoneSession phone, GameEngine engine) {
		final long step = engine.engineThreadManager.startTime;
		// Holds the steps until unfreeze sets 0.
		engine.pauseUntil = Long.MAX_VALUE;
		// the step that was running when the hold began has ended once the next one begins
		assertTrue(phone.waitFor(10000, () -> engine.engineThreadManager.startTime != step));
	}

	public static void unfreeze(GameEngine engine) {
		engine.pauseUntil = 0;
	}

	/** A finger goes down on, or up from, the game view. */
	public static void finger(PhoneSession phone, int action, float x, float y) {
		// Down time 0 on every event, unlike PhoneSession's touches.
		phone.main.glView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}
}
