/*
 * Checks that two screenshot requests, made after the first adventure's chunk around the player
 * has loaded, write screenshot_0.png and then screenshot_1.png under Pictures/BlockWorld. Only the
 * second, watermarked request loads the watermark texture. Each request sets flags on the
 * renderer's data synchronizer and then runs one frame. The test also checks the picture's size
 * and corner pixel, the status message and the out-of-memory code for a huge capture.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/**
	 * Both flags change together under the synchronizer's lock, and the frame that follows lets
	 * the renderer act on them.
	 */
	void request(boolean watermark) {
		synchronized (phone.renderer.renderDataSynchronizer) {
			phone.renderer.renderDataSynchronizer.takeScreenshot = true;
			phone.renderer.renderDataSynchronizer.takeScreenshotWithWatermark = watermark;
		}
		phone.frame();
	}

	@Test
	public void twoRequestsWriteScreenshot0And1TheSecondWithTheWatermark() {
		phone.start();
		phone.tap("cmd://play/adventure1");
		// Waits up to 60000 ms for the player's chunk status to reach STATUS_LOADED.
		assertTrue(phone.waitFor(60000, () -> phone.engine().worldManager.staticDataManager.getChunkStatus(phone.engine().player.getPlayerChunkCoordinate()) >= StaticDataManager.STATUS_LOADED));
		phone.waitMs(300);
		File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/BlockWorld");
		// The texture key joins the watermark drawable id and the default visual style with "_".
		String watermark = R.drawable.screenshot_watersign + "_" + Texture.DEFAULT_VISUALSTYLE;

		request(false);
		// Numbering starts at 0, so the second request is expected to write screenshot_1.png.
		File first = new File(folder, "screenshot_0.png");
		assertTrue(first.exists());
		assertFalse(phone.renderer.textureManager.textureMap.containsKey(watermark));
		Bitmap picture = BitmapFactory.decodeFile(first.getPath());
		assertEquals(800, picture.getWidth());
		assertEquals(480, picture.getHeight());
		assertEquals(Color.rgb(8, 109, 163), picture.getPixel(0, 0));
		// One more frame runs before the status message is checked.
		phone.frame();
		assertEquals("Screenshot saved in 'Pictures'", phone.renderer.gameDataReceiver.gameData.statusMessage.text);

		request(true);
		assertTrue(new File(folder, "screenshot_1.png").exists());
		assertTrue(phone.renderer.textureManager.textureMap.containsKey(watermark));
		assertFalse(phone.renderer.gameDataReceiver.takeScreenshot);
		// A width of Integer.MAX_VALUE by a height of 1 is far too large to allocate, so the
		// capture reports CODE_OUTOFMEMORY instead of writing big.png.
		assertEquals("too big for the heap", ScreenshotManager.CODE_OUTOFMEMORY,
				new ScreenshotManager(phone.renderer).takeScreenshot(new File(folder, "big.png"), phone.gl, Integer.MAX_VALUE, 1));
	}
}
