/*
 * Tests crafting on a simulated phone and directly through CraftingPage.craft. The first test
 * plays a new game, gives wood while the menu is open and expects refusals with a notification for
 * missing stone or level, then a successful Wood Stick craft. The second test uses a bare
 * GameEngine to check rounding of fractional stacks, removal of emptied stacks and that a recipe
 * takes nothing unless every ingredient is held.
 */
package com.dalvenia.blockworld.menu.pages.crafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.entities.crafting.CraftingRecipe;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.synchronizer.EventDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CraftingPageTest {

	/**
	 * Item ids used by the recipes tested here.
	 */
	static final int STONE = 3, WOOD = 5, WOOD_STICK = 2000008, WORKING_HAMMER = 1000100;

	/**
	 * Returns 0 when the item is not held, so a removed stack and an empty count read the same.
	 */
	float count(GameEngine engine, int itemId) {
		InventoryObject held = engine.inventoryManager.findObjectInInventory(itemId);
		return held == null ? 0 : held.count;
	}

	/** A recipe the player can afford is crafted; one without ingredients or level changes nothing and says why. */
	@Test
	public void craftAffordableRecipeRefuseOthers() {
		PhoneSession phone = new PhoneSession().start();
		try {
			phone.tap("cmd://start");
			phone.tap("cmd://play/adventure1");
			StringBuilder seen = new StringBuilder();
			// seen collects every screen text, so the welcome line is found even if it is already
			// gone when a poll runs.
			assertTrue(phone.waitFor(30000, () -> seen.append(phone.screen()).indexOf("Welcome to BlockWorld") >= 0));
			GameEngine engine = phone.engine();
			phone.key(KeyEvent.KEYCODE_MENU, 60);
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Crafting")));
			// The player has collected two wood (the game step is idle while the menu is open).
			engine.inventoryManager.add(new InventoryObject(WOOD, 2));
			phone.touchMenuText("Crafting");
			assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("1 x Working Hammer")));

			// The hammer needs stone, and the inventory has none.
			phone.touchMenuText("1 x Working Hammer");
			assertTrue(phone.waitFor(5000, () -> seen.append(phone.screen()).indexOf("notification: Not enough Stone!") >= 0));
			// The recipe is locked by the player's level.
			phone.touchMenuText("4 x Wood Planks");
			assertTrue(phone.waitFor(5000, () -> seen.append(phone.screen()).indexOf("notification: You need level 3 to craft this!") >= 0));
			// Both refusals leave the inventory unchanged: still two stacks, and the two wood
			// untouched.
			assertEquals(2, engine.inventoryManager.list.size());
			assertEquals(2f, count(engine, WOOD), 0f);

			phone.touchMenuText("4 x Wood Stick");
			// One wood makes four sticks, so 2 wood becomes 1 wood and 4 sticks.
			assertTrue(phone.waitFor(5000, () -> count(engine, WOOD_STICK) == 4f));
			assertEquals(1f, count(engine, WOOD), 0f);
		} finally {
			phone.close();
		}
	}

	/** Leftovers of mined sub-blocks round to whole items; an emptied stack leaves the inventory; nothing is used unless every ingredient is there. */
	@Test
	public void craftRoundsLeftoversAndNeedsEveryIngredient() {
		// An engine with fresh synchronizers and no running game loop, so craft can be called from
		// the test thread.
		GameEngine engine = new GameEngine(new PhoneSession().start().main, new RenderDataSynchronizer(), new EventDataSynchronizer(),
				new IoDataSynchronizer(), new GeoExtractorDataSynchronizer(), null);
		CraftingPage page = new CraftingPage(engine);
		// The tests rely on these recipe indices: 12 is the Wood Stick and 13 the Working Hammer.
		CraftingRecipe stick = engine.craftingManager.recipes.get(12), hammer = engine.craftingManager.recipes.get(13);
		assertEquals(WORKING_HAMMER, hammer.result.itemId);
		// Just under one wood, as mined sub-blocks can leave. It is expected to count as one whole
		// item.
		engine.inventoryManager.add(new InventoryObject(WOOD, 1 - 0.00001f));
		page.craft(engine, stick);
		// The craft used the whole stack, so no zero-count wood stack remains.
		assertNull(engine.inventoryManager.findObjectInInventory(WOOD));
		assertEquals(4f, count(engine, WOOD_STICK), 0f);

		engine.inventoryManager.add(new InventoryObject(STONE, 2));
		engine.inventoryManager.remove(engine.inventoryManager.findObjectInInventory(WOOD_STICK));
		// Sticks are missing, so nothing may be taken. Both stones must still be there.
		page.craft(engine, hammer);
		assertEquals(2f, count(engine, STONE), 0f);
		assertEquals(0f, count(engine, WORKING_HAMMER), 0f);
		// The missing ingredient is named in the first notification.
		assertEquals("Not enough Wood Stick!", engine.renderDataSynchronizer.notificationMessages.get(0).text);

		engine.inventoryManager.add(new InventoryObject(WOOD_STICK, 1));
		page.craft(engine, hammer);
		// With one stick added the hammer is made from 1 stone and 1 stick: 2 stones become 1, and
		// the stick stack is removed.
		assertEquals(1f, count(engine, STONE), 0f);
		assertNull(engine.inventoryManager.findObjectInInventory(WOOD_STICK));
		assertEquals(1f, count(engine, WORKING_HAMMER), 0f);
	}
}
