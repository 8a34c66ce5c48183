package com.dalvenia.blockworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting a game from the page, as the lite version. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	PhoneSession phone;
	/**
	 * Holds every screen text polled by play, so a notification that disappears before a later
	 * poll is still found.
	 */
	String seen = "";

	@Before
	public void start() {
		phone = new PhoneSession().start();
	}

	@After
	public void close() {
		phone.close();
	}

	GameEngine play(String link, String notification) {
		phone.tap(link);
		// The engine check comes first, so screen text is only collected once a game runs; the 30
		// s limit covers world loading.
		assertTrue(phone.waitFor(30000, () -> phone.engine() != null && (seen += phone.screen()).contains(notification)));
		return phone.engine();
	}

	@Test
	public void anAdventureReplacesThePageWithTheGameAndAnAd() throws Exception {
		File keys = new File(Environment.getExternalStorageDirectory(), ".blockworld");
		assertTrue(keys.mkdirs() || keys.isDirectory());
		// A k1 key file is created first; the test later checks that it neither enables the full
		// version nor gets removed or renamed.
		assertTrue(new File(keys, "key_0123456789abcdef0123456789abcdef.k1").createNewFile());
		assertEquals(Arrays.asList("javascript:showIntro(false,true,800,480);"), phone.tap("cmd://start"));
		phone.tap("cmd://play/list");
		phone.tap("cmd://play/setseedmountains");

		GameEngine engine = play("cmd://play/adventure1", "notification: Welcome to BlockWorld");

		// Once the game runs the web page is gone, and the content view holds the GL view first
		// and the ad view second.
		assertNull(phone.main.webView);
		ViewGroup content = phone.main.findViewById(android.R.id.content);
		assertSame(phone.main.glView, content.getChildAt(0));
		assertSame(phone.main.adView, content.getChildAt(1));
		assertEquals(View.VISIBLE, phone.main.adView.getVisibility());
		assertEquals(80, phone.main.adView.getPaddingLeft());
		Set<String> threads = new HashSet<String>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			threads.add(thread.getName());
		}
		// The message lists all thread names, so a failure shows which worker is missing.
		assertTrue(threads.toString(), threads.containsAll(Arrays.asList("BW_GAMEENGINE", "BW_IO", "BW_GEOEXTRACTOR")));
		assertEquals(GameEngine.GAMEMODE_ADVENTURE, engine.gameMode);
		assertEquals("mountains", engine.seed);
		assertFalse(engine.licenceManager.keyFileFullversion);
		assertTrue(phone.waitFor(30000, () -> !phone.screen().contains("status: Loading World...")));
		assertEquals(Arrays.asList("key_0123456789abcdef0123456789abcdef.k1"), Arrays.asList(keys.list((dir, name) -> name.startsWith("key_"))));
	}

	@Test
	public void builderModeHasEveryBlockType() {
		GameEngine engine = play("cmd://play/builder2", "notification: You have all available block types.");
		assertEquals(GameEngine.GAMEMODE_BUILDER, engine.gameMode);
		Set<Integer> blocks = new HashSet<Integer>();
		for (Map.Entry<Integer, GenericItem> item : engine.itemManager.itemMap.entrySet()) {
			// Items of type 2 are counted as block types.
			if (item.getValue().type == 2) {
				blocks.add(item.getKey());
			}
		}
		assertTrue(blocks.size() > 10);
		for (InventoryObject object : engine.inventoryManager.list) {
			// remove both finds each block in the inventory to check its count and ticks it off;
			// anything left in the set never appeared in the inventory.
			if (blocks.remove(object.itemId)) {
				assertEquals(9999f, object.count, 0);
			}
		}
		assertEquals(new HashSet<Integer>(), blocks);
	}

	@Test
	public void theBuilderDemoPlaysInASlotOfItsOwn() {
		GameEngine engine = play("cmd://play/demoofbuildermode", "notification: This is a demo! Your world will not be saved.");
		assertEquals(GameEngine.GAMEMODE_BUILDER, engine.gameMode);
		// The demo plays in save slot 999, apart from the numbered slots.
		assertEquals(999, (int) engine.configurationManager.getInteger("savegame_slot", 0));
		assertTrue(phone.main.adView.isShown());
	}
}
