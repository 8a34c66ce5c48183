/*
 * Checks sounds and vibration at the option strengths in two ways: a full game on PhoneSession,
 * where a touch on the jump button must play one jump sound and vibrate, and a bare engine whose
 * managers are called directly. startGame and bareEngine are also used by other tests, and every
 * test ends by stopping the app's threads.
 */
package com.dalvenia.blockworld.game.datastructures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;

import com.dalvenia.blockworld.*;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.menu.MenuInformation;
import com.dalvenia.blockworld.synchronizer.*;

import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/** Starts slot 1 from the page; returns once the player's chunk is loaded. */
	public static PhoneSession startGame(PhoneSession phone) {
		phone.tap("cmd://start");
		phone.tap("cmd://play/adventure1");
		// engine() stays null until the game thread exists, so that is checked before the chunk
		// status is read.
		assertTrue(phone.waitFor(30000, () -> phone.engine() != null
				&& phone.engine().worldManager.staticDataManager.getChunkStatus(new Coordinate(-348, 6, -35).normalizeTo(-4)) >= StaticDataManager.STATUS_LOADED));
		return phone;
	}

	/** Taps a text of the open menu (its y counts from the bottom). */
	public static void tapMenu(PhoneSession phone, String text) {
		for (MenuInformation.ProxiedRenderRequest request : phone.renderer.gameDataReceiver.menuInformation.requests) {
			if (text.equals(request.text)) {
				// 480 is the height PhoneSession gives the surface, which turns the bottom-based y
				// into a top-based touch; every request with the text is touched, not only the
				// first.
				phone.touch(request.x, 480 - request.y, 60);
			}
		}
	}

	/** An engine without its threads, to drive its managers directly. */
	public static GameEngine bareEngine() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// requestRender is replaced by an empty method, so the engine's calls to it have no
		// effect.
		main.glView = new GLSurfaceView(main) {
			@Override
			public void requestRender() {
			}
		};
		return new GameEngine(main, new RenderDataSynchronizer(), new EventDataSynchronizer(), new IoDataSynchronizer(), new GeoExtractorDataSynchronizer(), null);
	}

	static int jumps(GameEngine engine) {
		int jumps = 0;
		// Counts the playbacks of every raw id from jump1 to jump4, so those ids must stay
		// consecutive.
		for (int sound = R.raw.jump1; sound <= R.raw.jump4; sound++) {
			for (ShadowSoundPool.Playback playback : shadowOf(engine.soundManager.soundPool).getResourcePlaybacks(sound)) {
				assertEquals(0.5f, playback.leftVolume, 0);
				jumps++;
			}
		}
		return jumps;
	}

	@Test
	public void jumpSoundsAndVibratesAtTheOptionsStrength() {
		// Both options are written before the game is started.
		phone.start().main.getSharedPreferences("BW", Activity.MODE_PRIVATE).edit().putFloat("audio_soundvolume", 0.5f).putFloat("control_vibrationstrength", 0.5f).commit();
		GameEngine engine = startGame(phone).engine();
		phone.waitMs(1000);
		phone.touch(620, 400, 100); // jump button
		assertTrue(phone.waitFor(5000, () -> engine.soundManager.soundPool != null && jumps(engine) == 1));
		assertTrue(phone.waitFor(2000, () -> shadowOf(phone.main.getSystemService(Vibrator.class)).getMilliseconds() == 10)); // 20 ms at 50%
	}

	@Test
	public void everySoundLoadsAndPlaysAtTheOptionsVolumeAndNothingAtZero() throws IllegalAccessException {
		GameEngine engine = bareEngine();
		engine.configurationManager.setFloat("audio_soundvolume", 0f);
		engine.soundManager.playSound(R.raw.attack, 1f);
		// At volume 0 no pool is made at all.
		assertNull(engine.soundManager.soundPool);
		engine.configurationManager.setFloat("audio_soundvolume", 0.5f);
		for (Field sound : R.raw.class.getFields()) {
			if (sound.getName().startsWith("jumpland")) continue; // nothing plays the landing sounds
			engine.soundManager.playSound(sound.getInt(null), 0.5f);
			// Option 0.5 times play volume 0.5 gives 0.25; each sound is played once here, so its
			// first playback is the one just made.
			assertEquals(sound.getName(), 0.25f, shadowOf(engine.soundManager.soundPool).getResourcePlaybacks(sound.getInt(null)).get(0).leftVolume, 0);
		}
		engine.configurationManager.setFloat("control_vibrationstrength", 0f);
		engine.player.getAttacked(10);
		// With vibration strength 0, a hit leaves lastVibration at 0.
		assertEquals(0, engine.vibrationManager.lastVibration);
	}
}
