/*
 * Tests quest completion across a save and reload on a simulated phone. play starts or resumes the
 * adventure and opens the menu. The first session gives ten wood, completes one quest, checks the
 * reward is paid once and saves. The second session must load that save and show the quest as
 * done, with the medal still held.
 */
package com.dalvenia.blockworld.menu.pages.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.quest.GenericQuest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestPageTest {

	PhoneSession phone;
	/**
	 * Shared by both sessions, so play clears it, and the second half can check it for the load
	 * message.
	 */
	final StringBuilder seen = new StringBuilder();

	GameEngine play() {
		phone = new PhoneSession().start();
		seen.setLength(0);
		phone.tap("cmd://start");
		phone.tap("cmd://play/adventure1");
		// A new game shows the welcome text, a resumed one the load message. Either means the
		// world is running.
		assertTrue(phone.waitFor(30000, () -> seen.append(phone.screen()).indexOf("Welcome to BlockWorld") >= 0 || seen.indexOf("Savegame loaded!") >= 0));
		phone.key(KeyEvent.KEYCODE_MENU, 60);
		assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Quests")));
		return phone.engine();
	}

	float medals(GameEngine engine) {
		InventoryObject held = engine.inventoryManager.findObjectInInventory(GenericQuest.QUEST_MEDAL);
		// Returns 0 when no medal stack exists.
		return held == null ? 0 : held.count;
	}

	/** A fulfilled quest pays its medal and XP once, an open one nothing; the completion is saved and loaded again. */
	@Test
	public void completeFulfilledQuestOnceSaveAndLoad() {
		GameEngine engine = play();
		try {
			// The player has collected ten wood (the game step is idle while the menu is open).
			engine.inventoryManager.add(new InventoryObject(5, 10));
			phone.touchMenuText("Quests");
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Complete Quest!")));
			// The open quest's button is tapped first, and the later check on XP and medals shows
			// it paid nothing.
			phone.touchMenuText("Not done yet");
			phone.touchMenuText("Complete Quest!");
			assertTrue(phone.waitFor(5000, () -> phone.menuTexts().contains("Done")));
			int xp = engine.player.xp;
			// XP is checked in the range 80 to 120, not as one exact value.
			assertTrue("xp " + xp, xp >= 80 && xp <= 120);
			assertEquals(1f, medals(engine), 0f);
			// Tapping the completed quest again must not pay a second time.
			phone.touchMenuText("Done");
			phone.waitMs(300);
			assertEquals(xp, engine.player.xp);
			assertEquals(1f, medals(engine), 0f);
			assertTrue(engine.questManager.quests.get(1).completed);
			// Only the quest at index 1 is completed.
			assertFalse(engine.questManager.quests.get(2).completed);

			phone.key(KeyEvent.KEYCODE_BACK, 60);
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Save")));
			phone.touchMenuText("Save");
			// The game writes the save only after this message, so the session must not close
			// before it.
			assertTrue(phone.waitFor(20000, () -> seen.append(phone.screen()).indexOf("Game saved!") >= 0));
		} finally {
			phone.close();
		}

		// The second session starts on the same storage, so the adventure resumes from the save.
		engine = play();
		try {
			assertTrue(seen.indexOf("Savegame loaded!") >= 0);
			assertTrue(engine.questManager.quests.get(1).completed);
			assertFalse(engine.questManager.quests.get(2).completed);
			assertEquals(1f, medals(engine), 0f);
			phone.touchMenuText("Quests");
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Done")));
			// The completed quest offers no second completion.
			assertFalse(phone.menuTexts().contains("Complete Quest!"));
		} finally {
			phone.close();
		}
	}
}
