/*
 * Owns the StaticDataManager that holds world chunks, has it take back finished IO work on a
 * fraction of perform calls, and places the player at a fixed spawn.
 */
package com.dalvenia.blockworld.game.datastructures.world;

import com.dalvenia.blockworld.game.GameEngine;

public class WorldManager
{
	final GameEngine gameEngine;
	public final StaticDataManager staticDataManager;
	/**
	 * Matches the 4 that StaticDataManager hard-codes as its chunk level offset; changing only
	 * this value would make UndoTransaction disagree with it.
	 */
	public final int chunkLevel = 4;

	public static final int WORLDTYPE_EARTH = 0;

	public static final int DEFAULT_LEVELGENERATOR_COMPLEXITY = WorldManager.LEVELGENERATOR_COMPLEXITY_MEDIUM;

	public static final int LEVELGENERATOR_COMPLEXITY_MEDIUM = 0;
	public static final int LEVELGENERATOR_COMPLEXITY_HIGH = 1;
	public static final int LEVELGENERATOR_COMPLEXITY_FLAT = 2;

	public WorldManager(GameEngine gameEngine)
	{
		this.gameEngine = gameEngine;
		staticDataManager = new StaticDataManager(gameEngine);
	}

	int iterator = 0;

	public void perform()
	{
		// True on every 13th call: the counter runs from 0 to 12 before the check passes, then it
		// is reset.
		if (iterator++ >= 12)
		{
			iterator = 0;
			staticDataManager.receiveProcessedRequests();
		}
	}

	public void createPlayerWorldSpawn()
	{
		gameEngine.player.x = -348;
		gameEngine.player.y = 6;
		gameEngine.player.z = -35;

		gameEngine.player.setSpawnPoint();
	}
}
