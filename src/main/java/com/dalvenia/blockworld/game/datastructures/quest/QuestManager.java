package com.dalvenia.blockworld.game.datastructures.quest;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.InventoryItemStatistic;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.MonsterKillStatistic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The quests, keyed by questId, in the order the quest page shows them. Their medals (21 in all)
 * are the only source of quest medals, which the decorative blocks and the Block Laser need.
 */
public class QuestManager {
	// monster ids (GenericMob.id)
	static final int SHEEP = 1, RAM = 2, GREY_WOLF = 3, BLUE_WOLF = 4, RED_WOLF = 5, ANGRY_FROGSTER = 6, FRIENDLY_FROGSTER = 7, ZUSEL = 8,
			YOUNG_SHEEP = 9, YOUNG_RAM = 10;
	// block item ids
	static final int STONE = 3, WOOD = 5;

	final GameEngine gameEngine;
	/**
	 * LinkedHashMap keeps insertion order for the quest page. A second put with the same id
	 * replaces the quest but keeps its place.
	 */
	public Map<Integer, GenericQuest> quests = new LinkedHashMap<Integer, GenericQuest>();

	public QuestManager(GameEngine gameEngine) {
		this.gameEngine = gameEngine;

		// Medal rewards 1+1+1+2+2+2+3+3+2+4 add up to the 21 quest medals.
		add(collectQuest(1, "Lumberjack", "Collect 10 wood.", WOOD, 10, 1, 100));
		add(collectQuest(2, "Stonemason", "Collect 25 stone.", STONE, 25, 1, 150));
		add(killQuest(3, "Shepherd", "Kill 5 sheep.", 5, 1, 100, SHEEP, YOUNG_SHEEP));
		add(killQuest(4, "Ram Fighter", "Kill 5 rams.", 5, 2, 150, RAM, YOUNG_RAM));
		add(killQuest(5, "Desert Guard", "Kill 3 Old Zusels in the desert.", 3, 2, 200, ZUSEL));
		add(killQuest(6, "Frog Catcher", "Kill 5 frogsters.", 5, 2, 200, ANGRY_FROGSTER, FRIENDLY_FROGSTER));
		add(killQuest(7, "Wolf Hunter", "Kill 5 wolves.", 5, 3, 300, GREY_WOLF, BLUE_WOLF, RED_WOLF));
		// No monster ids, so every kill counts, including those that also count for quests 3 to 7.
		add(killQuest(8, "Monster Slayer", "Kill 50 monsters of any kind.", 50, 3, 500));
		add(levelQuest(9, "Experienced", "Reach level 5.", 5, 2, 0));
		add(levelQuest(10, "Veteran", "Reach level 9.", 9, 4, 0));
	}

	void add(GenericQuest quest) {
		quests.put(quest.questId, quest);
	}

	/** Fulfilled when the kills of the given monster ids add up to count; no ids means any monster. */
	GenericQuest killQuest(int questId, String name, String description, final int count, int medals, int xp, final int... monsterIds) {
		return new GenericQuest(questId, name, description, medals, xp) {
			@Override
			public boolean isFulfilled(GameEngine gameEngine) {
				int kills = 0;
				for (Map.Entry<Integer, MonsterKillStatistic> entry : gameEngine.statisticsManager.monsterKillStatistic.entrySet()) {
					// An empty monsterIds array means any monster.
					boolean counts = monsterIds.length == 0;
					for (int monsterId : monsterIds) {
						// The Integer key is unboxed because monsterId is an int, so values are
						// compared, not references.
						if (entry.getKey() == monsterId) counts = true;
					}
					if (counts) kills += entry.getValue().count;
				}
				return kills >= count;
			}
		};
	}

	/** Fulfilled when count of the item has been received in total (mined, looted or crafted). */
	GenericQuest collectQuest(int questId, String name, String description, final int itemId, final float count, int medals, int xp) {
		return new GenericQuest(questId, name, description, medals, xp) {
			@Override
			public boolean isFulfilled(GameEngine gameEngine) {
				InventoryItemStatistic statistic = gameEngine.statisticsManager.inventoryItemStatistic.get(itemId);
				return statistic != null && statistic.count >= count;
			}
		};
	}

	/**
	 * Fulfilled once player.level reaches level; rewards are paid only through complete.
	 */
	GenericQuest levelQuest(int questId, String name, String description, final int level, int medals, int xp) {
		return new GenericQuest(questId, name, description, medals, xp) {
			@Override
			public boolean isFulfilled(GameEngine gameEngine) {
				return gameEngine.player.level >= level;
			}
		};
	}
}
