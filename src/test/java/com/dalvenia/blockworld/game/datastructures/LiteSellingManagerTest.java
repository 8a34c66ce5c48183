/*
 * Drives the lite-selling check by hand on a GameEngine built around a started Main, setting the
 * played time and the last notification time directly and then reading whether the menu opened on
 * the selling page.
 */
package com.dalvenia.blockworld.game.datastructures;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.pages.specialpages.LiteSellingPage;
import com.dalvenia.blockworld.synchronizer.EventDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiteSellingManagerTest {

	/** The lite-selling page opens once more than 60 minutes are played, and then not again within 15 minutes. */
	@Test
	public void sellingPageAfterSixtyMinutesPlayedAtMostEveryFifteen() {
		GameEngine engine = new GameEngine(new PhoneSession().start().main, new RenderDataSynchronizer(), new EventDataSynchronizer(),
				new IoDataSynchronizer(), new GeoExtractorDataSynchronizer(), null);
		// Sixteen minutes since the last notification, so the 15-minute gap no longer holds the
		// page back.
		engine.liteSellingManager.lastNotification = System.currentTimeMillis() - 1000 * 60 * 16;
		// 3659 seconds is 60 minutes 59 seconds, and the page stays shut.
		engine.configurationManager.setInteger("time_played", 60 * 60 + 59);
		engine.liteSellingManager.perform();
		assertFalse(engine.menuManager.opened);

		// 3660 seconds, 61 minutes played, and the page opens.
		engine.configurationManager.setInteger("time_played", 61 * 60);
		engine.liteSellingManager.perform();
		assertTrue(engine.menuManager.opened);
		assertTrue(engine.menuManager.pageController.getCurrentPage() instanceof LiteSellingPage);

		// Closing the menu and checking at once must not reopen it, because the page was only just
		// shown.
		engine.menuManager.toggle();
		engine.liteSellingManager.perform();
		assertFalse(engine.menuManager.opened);
	}
}
