/*
 * Checks buffs in two ways. On a running game, potions drunk with the action button give buffs of
 * their type with the expected effect and life, use up one potion each, and ghost mode lets the
 * player rise. On a bare engine, BuffManager replaces a buff of the same type and ends ghost mode
 * when the buff expires, except in builder mode.
 */
package com.dalvenia.blockworld.game.datastructures.buffs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.SoundTest;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryManager;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuffTest {
	PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/** Hands over potions while the menu is open (the game thread then only runs the menu), selects them, drinks one (action button). */
	Buff drink(int potion, float count, int type) {
		phone.key(KeyEvent.KEYCODE_MENU, 60);
		// The Save & Exit text shows the menu is open, so the inventory is changed only after it
		// appears.
		assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Save & Exit")));
		InventoryManager inventory = phone.engine().inventoryManager;
		inventory.add(new InventoryObject(potion, count));
		inventory.selectItem(inventory.list.indexOf(inventory.findObjectInInventory(potion)));
		phone.key(KeyEvent.KEYCODE_MENU, 60);
		// Empty menu texts show the menu is closed again before the action button is touched.
		assertTrue(phone.waitFor(10000, () -> phone.menuTexts().isEmpty()));
		phone.touch(720, 335, 100);
		List<Buff> buffs = phone.engine().buffManager.buffList;
		// Only the newest buff is read, so a buff of the wanted type at the end of the list is the
		// one just drunk.
		assertTrue(phone.waitFor(5000, () -> !buffs.isEmpty() && buffs.get(buffs.size() - 1).type == type));
		return buffs.get(buffs.size() - 1);
	}

	@Test
	public void potionsGiveTimedBuffsWithTheirEffects() {
		phone.start();
		// no monsters: a selected one would turn the action button into an attack
		phone.main.getSharedPreferences("BW", Activity.MODE_PRIVATE).edit().putFloat("game_monsteramount", 0f).commit();
		GameEngine engine = SoundTest.startGame(phone).engine();
		Buff power = drink(4000001, 1, Buff.BUFFCLASS_POWERREGENERATION);
		assertEquals(1.5f, power.effect, 0);
		// The life must lie no more than 10e9 below 180e9, which allows for the time passed before
		// it is read.
		assertTrue(power.timeToLive > 170e9 && power.timeToLive <= 180e9);
		assertTrue(phone.waitFor(2000, () -> engine.buffManager.manaRegenerationFactor == 1.5f));
		assertNull(engine.inventoryManager.findObjectInInventory(4000001));

		assertFalse(engine.ghostMode);
		Buff ghost = drink(4000004, 2, Buff.BUFFCLASS_GHOST);
		assertTrue(ghost.timeToLive > 50e9 && ghost.timeToLive <= 60e9);
		// Drinking takes one of the two ghost potions.
		assertEquals(1f, engine.inventoryManager.findObjectInInventory(4000004).count, 0);
		assertTrue(phone.waitFor(5000, () -> engine.ghostMode && phone.renderer.gameDataReceiver.buffs.size() == 2));
		assertTrue(phone.renderer.gameDataReceiver.buffs.get(1).getLabel().startsWith("GHOST ("));
		// a ghost flies up while the jump button is held; a jump reaches 2.5 at most
		float y = engine.player.y;
		phone.touch(620, 400, 1500);
		assertTrue(engine.player.y > y + 4);
	}

	@Test
	public void aBuffReplacesOneOfItsTypeAndItsEffectEndsWithIt() throws InterruptedException {
		GameEngine engine = SoundTest.bareEngine();
		BuffManager buffs = engine.buffManager;
		buffs.addBuff(Buff.BUFFCLASS_GHOST, 1f, 180000000000L);
		// The second ghost buff replaces the first, so after two steps only one remains, the one
		// with the short life.
		buffs.addBuff(Buff.BUFFCLASS_GHOST, 1f, 100000000L);
		buffs.perform();
		buffs.perform();
		assertTrue(engine.ghostMode && buffs.buffList.size() == 1);
		// 150 ms outlasts the second buff's life of 100000000, so the next step removes it and
		// ends ghost mode.
		Thread.sleep(150);
		buffs.perform();
		assertFalse(engine.ghostMode || buffs.buffList.size() > 0);
		engine.gameMode = GameEngine.GAMEMODE_BUILDER; // its ghost button stays on
		engine.ghostMode = true;
		buffs.perform();
		assertTrue(engine.ghostMode);
	}
}
