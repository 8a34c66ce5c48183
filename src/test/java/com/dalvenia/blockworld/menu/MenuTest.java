/*
 * Drives the in-game menu on a simulated phone through a start screen, every Options subpage, a
 * sound option, scrolling, hardware key binding and closing. Each test starts a new game in
 * startGame and closes the session in stop. shows polls the menu texts, and go taps a cell and
 * waits for the page it opens, so every step waits for the menu to redraw before the next touch.
 */
package com.dalvenia.blockworld.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * A new session for each test, started in startGame.
	 */
	PhoneSession phone;
	GameEngine engine;

	@Before
	public void startGame() {
		phone = new PhoneSession().start();
		phone.tap("cmd://start");
		phone.tap("cmd://play/adventure1");
		// The view width of 800 shows the engine has the screen size, which the touch positions
		// below rely on.
		assertTrue(phone.waitFor(30000, () -> phone.engine() != null && phone.engine().userControlManager.viewWidth == 800));
		engine = phone.engine();
		// A short pause so the first frames settle before the first touch.
		phone.waitMs(500);
	}

	@After
	public void stop() {
		phone.close();
	}

	/**
	 * Polls for up to 10 s; on failure the message lists the texts that were on screen.
	 */
	void shows(String text) {
		assertTrue("menu shows " + text + ": " + phone.menuTexts(), phone.waitFor(10000, () -> phone.menuTexts().contains(text)));
	}

	/**
	 * Waits for the cell, touches it and then waits for a text only the new page shows, so a
	 * missed touch fails here rather than later.
	 */
	void go(String cell, String pageText) {
		shows(cell);
		phone.touchMenuText(cell);
		shows(pageText);
	}

	/** HUD button opens the menu, every page opens, a click sets an option, a drag scrolls, a key is bound, MENU closes. */
	@Test
	public void menuPagesOptionsKeysScrollAndClose() {
		// The HUD menu button sits near the top right corner of the 800-wide view.
		phone.touch(770, 40, 60);
		shows("Options");
		go("Options", "Sensors");
		go("Audio", "Sound Effects");
		phone.touchMenuText("Off");
		// The choice must reach both the stored preferences and the engine's configuration. The
		// default of 1 makes the check fail if nothing was written.
		assertTrue(phone.waitFor(5000, () -> phone.main.getSharedPreferences("BW", Activity.MODE_PRIVATE).getFloat("audio_soundvolume", 1f) == 0f));
		assertEquals(0f, engine.configurationManager.getFloat("audio_soundvolume", 1f), 0f);
		// BACK returns to the Options page so the next go finds its cell.
		phone.key(KeyEvent.KEYCODE_BACK, 60);
		go("Performance", "Visual Style");
		phone.key(KeyEvent.KEYCODE_BACK, 60);
		go("Gameplay", "Screenshot Watermark");
		phone.key(KeyEvent.KEYCODE_BACK, 60);
		go("Sensors", "Look Up / Down");
		phone.key(KeyEvent.KEYCODE_BACK, 60);
		go("Controls", "Viewing Sensitivity");

		// A drag that starts on an option scrolls the page and does not choose the option.
		float[] option = phone.menuTextAt("Opposite Direction");
		// Drags from the option label itself, 120 px upward over 600 ms.
		phone.drag(option[0], option[1], option[0], option[1] - 120, 600);
		// Scrolled by more than 100 of the 120 px.
		assertTrue(phone.waitFor(5000, () -> phone.menuTextAt("Opposite Direction")[1] < option[1] - 100));
		// A 360 px downward drag, longer than the first, still leaves the option exactly where it
		// began.
		phone.drag(400, 100, 400, 460, 600);
		assertTrue(phone.waitFor(5000, () -> phone.menuTextAt("Opposite Direction")[1] == option[1]));
		// The value is still the default 1, so the drag did not choose the option.
		assertEquals(1f, engine.configurationManager.getFloat("control_viewinginvertaxis", 1f), 0f);
		go("Setup Hardware Keys...", "Hardware Key Setup");
		float[] jump = phone.menuTextAt("Jump");
		// The key cell lies 250 px to the right of the Jump label.
		phone.touch(jump[0] + 250, jump[1], 60);
		shows("< Press key to bind >");
		phone.key(KeyEvent.KEYCODE_SPACE, 60);
		// The prompt closes once SPACE is recorded.
		assertTrue(phone.waitFor(5000, () -> !phone.menuTexts().contains("< Press key to bind >")));
		assertEquals(KeyEvent.KEYCODE_SPACE, engine.userControlManager.getKeycode("jump"));
		// The recorded key's release does not also act as a back key, so the page stays.
		assertTrue(phone.menuTexts().contains("Hardware Key Setup"));

		// A touch in the top right corner leaves Hardware Key Setup for the Controls page.
		phone.touch(790, 10, 60);
		shows("Setup Hardware Keys...");
		// Two BACK presses go from Controls to Options and then to the top menu, where About is.
		phone.key(KeyEvent.KEYCODE_BACK, 60);
		phone.key(KeyEvent.KEYCODE_BACK, 60);
		go("About", "Take Screenshot");
		// MENU closes the whole menu from any page.
		phone.key(KeyEvent.KEYCODE_MENU, 60);
		assertTrue(phone.waitFor(5000, () -> phone.menuTexts().isEmpty()));
		assertFalse(engine.menuManager.opened);
	}
}
