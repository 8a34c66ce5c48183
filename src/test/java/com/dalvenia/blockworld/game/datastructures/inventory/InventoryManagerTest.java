/*
 * Starts a builder game on the flat test chunk and works the quick slots and the size menu by
 * touch. It reads the results from the renderer's quick-menu items, its game data, the screen
 * summary and its text cache.
 */
package com.dalvenia.blockworld.game.datastructures.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.TextRenderer;
import com.dalvenia.blockworld.synchronizer.datastructures.QuickMenuItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryManagerTest {
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void quickSlotsAndTheSizeMenuSelectItemAndPrecision() throws Exception {
		GameOnPhone.start(phone, "builder2");
		final List<QuickMenuItem> quick = phone.renderer.gameDataReceiver.quickMenuItems;
		assertEquals("the hand and the last two block types", 3, quick.size());
		assertTrue(quick.get(0).selected);
		final int blockId = quick.get(2).itemId;
		phone.touch(30, 170, 100);
		// The wait reads quick.get(0) again each time, so slot 0 must end up holding the block
		// from slot 3 and be selected.
		assertTrue("slot 3 selects its item", phone.waitFor(3000, () -> quick.get(0).itemId == blockId && quick.get(0).selected));
		assertEquals(9999f, quick.get(0).count, 0f);
		assertTrue(phone.screen().contains("item=item_block_"));
		Field texts = TextRenderer.class.getDeclaredField("cache");
		texts.setAccessible(true);
		// A cache key containing "9999|" shows that the count 9999 has been drawn as text.
		assertTrue("with its count", ((Map<?, ?>) texts.get(phone.renderer.textRenderer)).keySet().toString().contains("9999|"));

		// The touch at (704, 40) opens the size menu, and the touch at (600, 270) picks precision
		// 2, after which the menu closes by itself.
		phone.touch(704, 40, 100);
		assertTrue("size menu opens", phone.waitFor(3000, () -> phone.renderer.gameDataReceiver.gameData.showSizeMenu));
		phone.touch(600, 270, 100);
		assertTrue(phone.waitFor(3000, () -> phone.screen().contains("precision=2")));
		assertTrue(phone.waitFor(3000, () -> !phone.renderer.gameDataReceiver.gameData.showSizeMenu));
	}
}
