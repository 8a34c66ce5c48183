package com.dalvenia.blockworld.game.datastructures.physicengine;

import com.dalvenia.blockworld.game.GameEngine;

/**
 * Called by the physic engine on a collision; energy is in blocks per step.
 */
public interface ReceivePhysicalDamageEventHandler {
	/**
	 * The physic engine passes energy and horizontal; the handler decides what follows from them.
	 */
	void run(GameEngine gameEngine, double energy, boolean horizontal);
}
