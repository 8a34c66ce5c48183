/*
 * Checks block placement. In builder mode a tap places the selected block on the floor and undo
 * removes it. In adventure mode each precision level places its fraction of a block and uses up
 * that share of the stack, with no undo kept. build sets a SelectedObject and calls the controller
 * twice, as a held press.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;
import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInteractionBuildItemControllerTest {
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aTapPlacesTheSelectedBlockAndUndoTakesItBack() {
		final GameEngine engine = GameOnPhone.start(phone, "builder2");
		// The tap at 30,100 selects quick slot 2; a nonzero selectedItem shows it took effect.
		phone.touch(30, 100, 100);
		assertTrue("quick slot 2", phone.waitFor(3000, () -> engine.inventoryManager.selectedItem != 0));
		final InventoryObject blocks = engine.inventoryManager.getSelectedItem();
		// The selected item's build_material is the value searched for in the world below.
		int material = engine.itemManager.get(blocks.itemId).build_material;

		phone.touch(520, 420, 50);
		assertTrue("placed", phone.waitFor(3000, () -> blocks.count < 9999f));
		// The stack drops to 9998, one block used.
		assertEquals(9998f, blocks.count, 0f);
		GameOnPhone.freeze(phone, engine);
		Coordinate placed = null;
		// Scans x -352..-337 and z -48..-33 at y 6; finding the material twice fails the test.
		for (int x = -352; x < -336; x++) {
			for (int z = -48; z < -32; z++) {
				if (engine.worldManager.staticDataManager.getNode(x, 6, z, 0).value == material) {
					assertEquals("one block", null, placed);
					placed = new Coordinate(x, 6, z);
				}
			}
		}
		assertNotNull("on the floor where tapped", placed);
		// The block lies ahead along -z and within 2 of the player's x of -344.5.
		assertTrue(placed.z < -41 && Math.abs(placed.x + 344.5) < 2);
		GameOnPhone.unfreeze(engine);

		// The undo flag is read from the renderer's game data; the tap at 632,40 undoes.
		assertTrue(phone.waitFor(3000, () -> phone.renderer.gameDataReceiver.gameData.undoAvailable));
		phone.touch(632, 40, 100);
		assertTrue(phone.waitFor(3000, () -> !phone.renderer.gameDataReceiver.gameData.undoAvailable));
		GameOnPhone.freeze(phone, engine);
		// The undone cell is empty again (value 0).
		assertEquals("undone", 0, engine.worldManager.staticDataManager.getNode(placed.x, 6, placed.z, 0).value);
	}

	@Test
	public void eachPrecisionUsesItsShareAndAdventureKeepsNoUndo() {
		GameEngine engine = GameOnPhone.start(phone, "adventure1");
		GameOnPhone.freeze(phone, engine);
		StaticDataManager world = engine.worldManager.staticDataManager;
		// 1 + 1/8 + 1/64 + 1/512 = 1.142578125: one whole block plus one sub-block at each
		// precision 1..3, where level p is 1/8 to the power p of a block.
		engine.inventoryManager.add(new InventoryObject(3, 1 + 1f / 8 + 1f / 64 + 1f / 512));
		engine.inventoryManager.selectItem(1);
		for (int p = 0; p <= 3; p++) {
			engine.inventoryManager.selectedPrecision = p;
			// s = 2^p scales block coordinates to the level-p grid, and the +p gives each
			// precision its own block column. Example p 2: s 4 gives x -1392, y 24, z -180.
			int s = 1 << p, x = (-350 + p) * s, y = 6 * s, z = -45 * s;
			build(engine, x, y, z, p);
			assertEquals("placed at precision " + p, 3, world.getNode(x, y, z, p).value);
			// Cell x+s-1 lies in the same block: for p 0 it is the placed cell itself, otherwise
			// an untouched neighbour that stays 0.
			assertEquals("only that part", p == 0 ? 3 : 0, world.getNode(x + s - 1, y, z, p).value);
		}
		// After the four builds the stack is gone, the quick menu holds one entry and selectedItem
		// is back to 0.
		assertEquals("all used up", null, engine.inventoryManager.findObjectInInventory(3));
		assertEquals("and out of the quick menu", 1, engine.inventoryManager.selectionHistory.size());
		assertEquals(0, engine.inventoryManager.selectedItem);
		assertFalse("no undo in adventure mode", engine.undoManager.canUndo());

	}

	/** One press: the controller builds once however long it is held. */
	static void build(GameEngine engine, int x, int y, int z, int level) {
		engine.player.selectedObject = new SelectedObject(0, x, y, z, level, null, null);
		UserInteractionBuildItemController controller = new UserInteractionBuildItemController(engine);
		// Two updateAction calls stand for a held press; the count asserts rely on it building
		// only once.
		controller.updateAction();
		controller.updateAction();
	}
}
