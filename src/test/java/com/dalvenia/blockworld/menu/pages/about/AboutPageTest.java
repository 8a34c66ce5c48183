/*
 * Tests that Take Screenshot on the About page closes the menu and that the renderer then writes
 * screenshot_0.png to external storage. The watermark option is switched off first, so the
 * renderer's watermark flag must end up false.
 */
package com.dalvenia.blockworld.menu.pages.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

	/** Take Screenshot closes the menu and the running renderer writes screenshot_0.png, without watermark when it is hidden. */
	@Test
	public void takeScreenshotClosesMenuAndWritesFile() {
		// The session is closed in finally even when an assertion fails.
		PhoneSession phone = new PhoneSession().start();
		try {
			phone.tap("cmd://start");
			phone.tap("cmd://play/adventure1");
			assertTrue(phone.waitFor(30000, () -> phone.screen().contains("Welcome to BlockWorld")));
			GameEngine engine = phone.engine();
			phone.key(KeyEvent.KEYCODE_MENU, 60);
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("About")));
			// Set before the page opens, so the screenshot request reads the new value.
			engine.configurationManager.setBoolean("other_screenshotwatermark", false);
			phone.touchMenuText("About");
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Take Screenshot")));
			phone.touchMenuText("Take Screenshot");

			// The first screenshot of a fresh storage gets index 0.
			File screenshot = new File(Environment.getExternalStorageDirectory(), "Pictures/BlockWorld/screenshot_0.png");
			// File.length is 0 for a missing file, so this waits until a non-empty file exists.
			assertTrue(phone.waitFor(10000, () -> screenshot.length() > 0));
			assertFalse(engine.menuManager.opened);
			assertTrue(phone.menuTexts().isEmpty());
			assertFalse(phone.renderer.gameDataReceiver.takeScreenshotWithWatermark);
		} finally {
			phone.close();
		}
	}
}
