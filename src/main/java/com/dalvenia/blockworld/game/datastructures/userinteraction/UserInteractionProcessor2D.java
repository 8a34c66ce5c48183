/*
 * Drives a side-view player on each frame: the horizontal stick alone feeds energyX, and the
 * facing flips to match the walk direction. Jump and held-action handling follow the base class,
 * but there is no ghost-mode flight and no view turning.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction;

import com.dalvenia.blockworld.game.GameEngine;

public class UserInteractionProcessor2D extends UserInteractionProcessor {

	public UserInteractionProcessor2D(final GameEngine gameEngine) {
		super(gameEngine);
		// This class's own gameEngine field shadows the inherited one, so both are set to the same
		// engine.
		this.gameEngine = gameEngine;
	}
	/**
	 * For example, a stick value of 50 at uiScale 1 gives energyX = previous + 50, which is
	 * clamped to 0.15.
	 */
	static final double energyLimit2d = 0.15;//Maximum walking energy
	GameEngine gameEngine;

	@Override
	public void process() {
		
		if (gameEngine.userControlManager.moveControllerPointer != null) {
			//Walk
			effMoveX = (gameEngine.userControlManager.moveControllerX / gameEngine.userControlManager.uiScale);
			// Flips lookAtX when the walk direction opposes the current facing, so the player
			// turns before moving.
			if ((effMoveX < 0 && gameEngine.player.lookAtX > 0) || (effMoveX > 0 && gameEngine.player.lookAtX < 0)) {
				//Turn player
				gameEngine.player.lookAtX *= -1;
			}
			
			
			
			energyX = gameEngine.player.energyX + effMoveX;
			if (energyX > energyLimit2d) {
				energyX = energyLimit2d;
			}
			if (energyX < -energyLimit2d) {
				energyX = -energyLimit2d;
			}
			
			gameEngine.player.energyX = (float) energyX;
		}
		
		Integer viewControllerPointer = gameEngine.userControlManager.viewControllerPointer;
		
		/* Jump */
		if (gameEngine.userControlManager.jumpButtonPointer != null) {
			if (!gameEngine.player.isInAir || gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER) {
				//Jump
				if (gameEngine.player.physicalMovementFactor == 1f)
				gameEngine.soundManager.jumpSound();
				gameEngine.vibrationManager.touch();
				gameEngine.player.energyY = 0.4f * gameEngine.player.physicalMovementFactor;
			}
		}
		
		/* Update action if Action Button is touched */
		if (gameEngine.userControlManager.actionButtonPointer != null) {
			if (currentActionController != null) {
				currentActionController.updateAction();
			}
		}
		
	}

}
