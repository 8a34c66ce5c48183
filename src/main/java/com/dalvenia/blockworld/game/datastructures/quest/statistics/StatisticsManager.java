package com.dalvenia.blockworld.game.datastructures.quest.statistics;

import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Kills per monster id and items received per item id; quests check them, the savegame keeps them.
 */
public class StatisticsManager {
	final GameEngine gameEngine;
	public Map<Integer, MonsterKillStatistic> monsterKillStatistic = new HashMap<Integer, MonsterKillStatistic>();
	public Map<Integer, InventoryItemStatistic> inventoryItemStatistic = new HashMap<Integer, InventoryItemStatistic>();

	public StatisticsManager(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	/**
	 * Quests already marked completed keep that flag; the others become unfulfilled again.
	 */
	public void clearAllStatics() {
		monsterKillStatistic.clear();
		inventoryItemStatistic.clear();
	}

	public void addMonsterKill(GenericMonster monster) {
		// Keyed by monster.id, the ids QuestManager's kill quests filter on.
		MonsterKillStatistic statistic = monsterKillStatistic.get(monster.id);
		if (statistic == null) {
			monsterKillStatistic.put(monster.id, new MonsterKillStatistic(1));
		} else {
			statistic.count++;
		}
	}

	/** amount was just received; nowHeld is the count held after receiving it. */
	public void addInventoryItem(int itemId, float amount, float nowHeld) {
		InventoryItemStatistic statistic = inventoryItemStatistic.get(itemId);
		if (statistic == null) {
			// On the first receipt, max starts at the amount held after it.
			inventoryItemStatistic.put(itemId, new InventoryItemStatistic(amount, nowHeld));
		} else {
			statistic.count += amount;
			statistic.max = Math.max(statistic.max, nowHeld);
		}
	}
}
