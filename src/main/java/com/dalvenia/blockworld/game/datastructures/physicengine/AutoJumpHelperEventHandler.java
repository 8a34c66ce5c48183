package com.dalvenia.blockworld.game.datastructures.physicengine;

import com.dalvenia.blockworld.game.GameEngine;

/**
 * Called by the physic engine when a walking object meets a barrier it can climb; barrierHeight
 * is in 1/8 blocks.
 */
public interface AutoJumpHelperEventHandler {
	/**
	 * barrierHeight 4 is half a block.
	 */
	void run(GameEngine gameEngine, float barrierHeight);
}
