/*
 * Checks mining with the action button. Holding it on the block below removes that block, and each
 * precision mines its share into the inventory at a mana cost. A nearly worn hammer breaks after
 * one use. Too little mana refuses the mine, and water flows into a mined hole. mine repeats
 * updateAction on one cell until it is empty or 40 steps pass, and reports whether the cell ended
 * empty.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.dalvenia.blockworld.game.datastructures.GameOnPhone.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;
import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInteractionToolItemControllerTest {
	/**
	 * Item id of the hammer added in the precision test.
	 */
	static final int HAMMER = 1000100;
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void holdingActionMinesTheBlockBelow() {
		final GameEngine engine = GameOnPhone.start(phone, "adventure1");
		// A 300 px drag downward; the pitch stops at -89.
		phone.drag(400, 150, 400, 450, 600);
		assertEquals("looks down", -89f, engine.player.pitch, 0.01f);
		// The finger stays on the action button at 720,335 until the player drops.
		finger(phone, ACTION_DOWN, 720, 335);
		// The block below is mined, so the player falls from y 6 to 5.
		assertTrue("mined, fell a block", phone.waitFor(10000, () -> engine.player.y == 5f));
		finger(phone, ACTION_UP, 720, 335);
		assertEquals("stone collected", 1f, engine.inventoryManager.findObjectInInventory(3).count, 0f);

		// The mana must have fallen below 29.5 after the mined block.
		assertTrue("2 mana a block", engine.player.mana < 29.5f);
	}

	@Test
	public void subBlocksAtEachPrecisionTheHammerBreaksAndManaRunsOut() {
		GameEngine engine = GameOnPhone.start(phone, "adventure1");
		GameOnPhone.freeze(phone, engine);
		float stone = 0;
		for (int p = 0; p <= 3; p++) {
			engine.inventoryManager.selectedPrecision = p;
			// y = 6s-1 is the top level-p cell of the ground block at y 5: for p 1 that is y 11,
			// inside 10..11.
			int s = 1 << p, x = (-350 + p) * s, y = 6 * s - 1, z = -45 * s;
			assertTrue("mined at precision " + p, mine(engine, x, y, z, p));
			// Each cell adds 1/s³ of a block: 1, 1/8, 1/64 and 1/512.
			stone += 1f / (s * s * s);
			assertEquals(stone, engine.inventoryManager.findObjectInInventory(3).count, 0.0001f);
			// For p 0 the neighbour x+s-1 is the mined cell itself and reads 0; otherwise it is
			// still stone (3).
			assertEquals("only that part", p == 0 ? 0 : 3, engine.worldManager.staticDataManager.getNode(x + s - 1, y, z, p).value);
		}
		// Four cells at 2 mana each take 8, so 22 remaining means 30 at the start.
		assertEquals("2 mana a block", 22f, engine.player.mana, 0.01f);

		// With a count of 0.02, one use breaks the hammer, and selectedItem falls back to 0.
		engine.inventoryManager.add(new InventoryObject(HAMMER, 0.02f));
		// list.size()-1 selects the last inventory entry.
		engine.inventoryManager.selectItem(engine.inventoryManager.list.size() - 1);
		assertTrue(mine(engine, -345, 5, -45, 0));
		assertEquals("1 mana with the hammer", 21f, engine.player.mana, 0.01f);
		assertEquals("the hammer broke", null, engine.inventoryManager.findObjectInInventory(HAMMER));
		assertEquals(0, engine.inventoryManager.selectedItem);

		// 1 mana is below the 2 needed without a hammer, so the mine fails.
		engine.player.mana = 1;
		assertFalse(mine(engine, -344, 5, -45, 0));
		// One frame brings the notifications onto the screen text.
		phone.frame();
		String screen = phone.screen();
		assertTrue(screen, screen.contains("Your Working Hammer broke!") && screen.contains("Not enough mana!"));
	}

	@Test
	public void waterRunsIntoAHoleMinedBesideIt() {
		final GameEngine engine = GameOnPhone.start(phone, "adventure1");
		GameOnPhone.freeze(phone, engine);
		// Water (value 24) is placed above the cell at y 5 before that cell is mined.
		assertTrue(engine.worldManager.staticDataManager.setValue(-350, 6, -45, 0, 24));
		assertTrue(mine(engine, -350, 5, -45, 0));
		GameOnPhone.unfreeze(engine);
		// Once the loop runs, water must fill the mined cell within 5 s.
		assertTrue(phone.waitFor(5000, () -> engine.worldManager.staticDataManager.getNode(-350, 5, -45, 0).value == 24));
	}

	/** One press of the action button held on the cell until it is mined, at most 40 steps. */
	static boolean mine(GameEngine engine, int x, int y, int z, int level) {
		engine.player.selectedObject = new SelectedObject(0, x, y, z, level, null, null);
		UserInteractionToolItemController controller = new UserInteractionToolItemController(engine);
		// The loop stops as soon as the cell is empty, or after 40 steps at most.
		for (int i = 0; i < 40 && engine.worldManager.staticDataManager.getNode(x, y, z, level).value != 0; i++) {
			controller.updateAction();
		}
		return engine.worldManager.staticDataManager.getNode(x, y, z, level).value == 0;
	}
}
