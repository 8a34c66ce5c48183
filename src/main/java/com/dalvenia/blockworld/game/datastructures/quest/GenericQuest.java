package com.dalvenia.blockworld.game.datastructures.quest;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;

/**
 * A quest is completed from the quest page once it is fulfilled; it then pays its quest medals
 * (item 2000001) and xp, once.
 */
public abstract class GenericQuest {
	/**
	 * Item id of the medal paid by complete.
	 */
	public static final int QUEST_MEDAL = 2000001;

	public int questId;
	public boolean completed = false;
	public String name;
	public String description;
	public int rewardMedals;
	public int rewardXp;

	public GenericQuest(int questId, String name, String description, int rewardMedals, int rewardXp) {
		this.questId = questId;
		this.name = name;
		this.description = description;
		this.rewardMedals = rewardMedals;
		this.rewardXp = rewardXp;
	}

	public abstract boolean isFulfilled(GameEngine gameEngine);

	/** Pays the reward if the quest is fulfilled and not completed yet; returns whether it paid. */
	public boolean complete(GameEngine gameEngine) {
		// completed is tested first, so isFulfilled is not evaluated again for a quest that has
		// already paid.
		if (completed || !isFulfilled(gameEngine)) return false;
		// Set before paying, so a second call made while paying returns false.
		completed = true;
		// A reward of 0 adds no inventory entry.
		if (rewardMedals > 0) {
			// Added without restore, so medals count in the statistics like any other item.
			gameEngine.inventoryManager.add(new InventoryObject(QUEST_MEDAL, rewardMedals));
		}
		if (rewardXp > 0) {
			// Level quests pay 0 xp, so this is skipped for them.
			gameEngine.player.receiveXp(rewardXp, true);
		}
		gameEngine.messageManager.addNotificationMessage("Quest completed: " + name, R.drawable.hud_message_upgrade);
		return true;
	}
}
