package com.dalvenia.blockworld.game.datastructures.userinteraction;

import com.dalvenia.blockworld.game.GameEngine;

/**
 * One press of the action button or key: updateAction is called every step while it is held
 * (once for a tap), cancelAction on release. A controller may outlive its press, so updateAction
 * checks its target and the selected item again each time.
 */
public abstract class AbstractUserInteractionController {
	protected final GameEngine gameEngine;

	public AbstractUserInteractionController(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	/**
	 * Runs every step while held, so one-shot controllers guard it with a flag.
	 */
	public abstract void updateAction();

	/**
	 * No state to reset by default; controllers with progress override it.
	 */
	public void cancelAction() {
	}
}
