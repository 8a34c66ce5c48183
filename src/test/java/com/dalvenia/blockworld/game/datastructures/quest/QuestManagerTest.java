/*
 * Checks that quests judge fulfilment from the engine's statistics, inventory and player level.
 * kill feeds addMonsterKill a given number of times. The test reads quests by index from
 * questManager.quests and calls isFulfilled or complete after each change.
 */
package com.dalvenia.blockworld.game.datastructures.quest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.entities.monster.AdultRamMonster;
import com.dalvenia.blockworld.entities.monster.AdultSheepMonster;
import com.dalvenia.blockworld.entities.monster.GreyWolfMonster;
import com.dalvenia.blockworld.entities.monster.YoungSheepMonster;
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
public class QuestManagerTest {

	void kill(GameEngine engine, GenericMonster monster, int times) {
		for (int i = 0; i < times; i++) {
			engine.statisticsManager.addMonsterKill(monster);
		}
	}

	/** Kill quests count only their monsters (any for Monster Slayer), collect quests what was received, level quests the level. */
	@Test
	public void questsFulfilledByTheirOwnStatistics() {
		// A full GameEngine built on a started session's activity with new synchronizers, with no
		// game loop driven.
		GameEngine engine = new GameEngine(new PhoneSession().start().main, new RenderDataSynchronizer(), new EventDataSynchronizer(),
				new IoDataSynchronizer(), new GeoExtractorDataSynchronizer(), null);
		GenericQuest lumberjack = engine.questManager.quests.get(1), shepherd = engine.questManager.quests.get(3);
		GenericQuest ramFighter = engine.questManager.quests.get(4), slayer = engine.questManager.quests.get(8);

		// 3 adult sheep, 4 adult rams and 40 wolves: 47 kills, and the shepherd quest is not yet
		// fulfilled.
		kill(engine, new AdultSheepMonster(0, 0, 0, 1), 3);
		kill(engine, new AdultRamMonster(0, 0, 0, 1), 4);
		kill(engine, new GreyWolfMonster(0, 0, 0, 1), 40);
		assertFalse(shepherd.isFulfilled(engine));
		// 2 young sheep on top of 3 adult sheep fulfil the shepherd quest.
		kill(engine, new YoungSheepMonster(0, 0, 0, 1), 2);
		assertTrue(shepherd.isFulfilled(engine));
		// 4 rams do not fulfil the ram quest, and 49 kills in all do not fulfil the slayer quest.
		assertFalse(ramFighter.isFulfilled(engine));
		assertFalse(slayer.isFulfilled(engine));
		// The fifth ram fulfils the ram quest and is also the 50th kill, which fulfils the slayer
		// quest.
		kill(engine, new AdultRamMonster(0, 0, 0, 1), 1);
		assertTrue(ramFighter.isFulfilled(engine));
		assertTrue(slayer.isFulfilled(engine));

		// 6 of item 5 are received and then removed; adding 4 more fulfils the quest, so received
		// amounts count, not what is held.
		engine.inventoryManager.add(new InventoryObject(5, 6));
		engine.inventoryManager.remove(engine.inventoryManager.findObjectInInventory(5));
		assertFalse(lumberjack.isFulfilled(engine));
		engine.inventoryManager.add(new InventoryObject(5, 4));
		assertTrue(lumberjack.isFulfilled(engine));

		// Quest 9 completes at level 5 but not at level 4.
		engine.player.level = 4;
		assertFalse(engine.questManager.quests.get(9).complete(engine));
		engine.player.level = 5;
		assertTrue(engine.questManager.quests.get(9).complete(engine));
	}
}
