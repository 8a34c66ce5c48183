/*
 * Turns the control state held by the user control manager into player motion on each frame.
 * process() converts the walk stick into walking energy along the facing yaw and turns view input
 * into yaw and pitch changes. It also sets vertical energy for a jump and updates the current
 * action controller while the action control is held. startAction() picks an action controller
 * from the selected object or item, and cancelAction() passes cancellation on to it. The manager
 * calls startAction() before the per-frame updates and cancelAction() on release.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController.UserInteractionAttackController;
import com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController.UserInteractionBuildItemController;
import com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController.UserInteractionToolItemController;
import com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController.UserInteractionUseItemController;

/**
 * Process events and translate them to player movements.
 */
public class UserInteractionProcessor {
	
	/**
	 * The view mode is read from the "control_view_mode" setting, which defaults to absolute mode.
	 */
	public static final int DEFAULT_VIEWING_MODE = 1;
	public static final int VIEWING_MODE_ABSOLUTE = 1;
	public static final int VIEWING_MODE_ANALOGSTICK = 0;
	
	public UserInteractionProcessor(final GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}
	/**
	 * Stays set after cancelAction(). If startAction() matches no branch, the previous controller
	 * is kept.
	 */
	AbstractUserInteractionController currentActionController = null;
	/**
	 * Applied separately to the X and Z energy, so a diagonal walk can reach about 0.42 in total
	 * (sqrt(0.3² + 0.3²)).
	 */
	static final double energyLimit = 0.3;//Maximum walking energy per axis
	final static float TwicePI = 6.28318530718f;
	
	double deltaX;
	double deltaZ;
	int direction;
	float effMoveX;
	float effMoveY;
	double energyX;
	double energyZ;
	float pitchRad;
	float sensitivity;
	float turnValueX;
	float turnValueY;
	float yawRad;
	GameEngine gameEngine;
	
	public void process() {
		
		
		if (gameEngine.userControlManager.moveControllerPointer != null) {
			//Walk
			effMoveX = (gameEngine.userControlManager.moveControllerX / gameEngine.userControlManager.uiScale);
			effMoveY = (gameEngine.userControlManager.moveControllerY / gameEngine.userControlManager.uiScale);
			
			// Forward motion takes the negated vertical stick. For example, a full upward stick of
			// 100 gives walk(false, -0.1).
			walk(false, effMoveY * -0.001f);
			// Sideways motion has a dead zone of 20 units. For example, a stick value of 50
			// becomes 30 and gives 0.03, while 15 gives 0.
			walk(true, (Math.abs(effMoveX) < 20 ? 0 : (effMoveX > 0 ? effMoveX-20 : effMoveX+20)) * 0.001f);
		}
		
		/* Turn around */
		if (gameEngine.userControlManager.viewControllerPointer != null)
		{
			// Zoomed-in views turn more slowly. For example, zoom 2 halves the rate, while zoom
			// 0.25 would give 4 but is capped at 2. The result is then scaled by the two
			// configured multipliers.
			sensitivity = Math.min(1f / gameEngine.userControlManager.activeZoom, 2f) *		//Magnification through zoom
					gameEngine.configurationManager.getFloat("control_view_sensitivity", 1f) *	//GlobalSensitivityMultipillcator
					gameEngine.configurationManager.getFloat("control_viewinginvertaxis", 1f); //Invert axis;
			
			turnValueX = 0;
			turnValueY = 0;
			
			if (gameEngine.userControlManager.viewByHardwareKeyDirection != null) {
				// A held view key turns by 5 degrees times the sensitivity on each frame.
				if (gameEngine.userControlManager.viewByHardwareKeyDirection == UserControlManager.HARDWAREKEYDIRECTION_UP) { //up
					turnValueY = -5;
				} else if (gameEngine.userControlManager.viewByHardwareKeyDirection == UserControlManager.HARDWAREKEYDIRECTION_DOWN) { //down
					turnValueY = 5;
				} else if (gameEngine.userControlManager.viewByHardwareKeyDirection == UserControlManager.HARDWAREKEYDIRECTION_LEFT) { //left
					turnValueX = -5;
				} else if (gameEngine.userControlManager.viewByHardwareKeyDirection == UserControlManager.HARDWAREKEYDIRECTION_RIGHT) { //right
					turnValueX = 5;
				}
			} else {
				if (gameEngine.configurationManager.getInteger("control_view_mode", UserInteractionProcessor.DEFAULT_VIEWING_MODE) == UserInteractionProcessor.VIEWING_MODE_ANALOGSTICK) {
	
					turnValueX = gameEngine.userControlManager.viewControllerX;
					turnValueY = gameEngine.userControlManager.viewControllerY;
					
					if (gameEngine.player.pitch < -89) {
						gameEngine.player.pitch = -89;
					}
					if (gameEngine.player.pitch > 89) {
						gameEngine.player.pitch = 89;
					}
		
				} 
				if (gameEngine.configurationManager.getInteger("control_view_mode", UserInteractionProcessor.DEFAULT_VIEWING_MODE) == UserInteractionProcessor.VIEWING_MODE_ABSOLUTE) {
					// In absolute mode the acceleration decays by 10% per frame. The exponent is
					// (|acceleration| + 1)², capped at 2, so fast input grows superlinearly. For
					// example, X = 0.1 with zero acceleration gives 8 * 0.3 = 2.4.
					gameEngine.userControlManager.viewControllerAcceleration *= 0.9f;
					
					if (Math.abs(gameEngine.userControlManager.viewControllerX) > 0.01) {
						turnValueX = (float) (8*Math.pow(
								3.0f * Math.abs(gameEngine.userControlManager.viewControllerX),
								Math.min(2, Math.pow(Math.abs(gameEngine.userControlManager.viewControllerAcceleration)+1,2)))
								* Math.signum(gameEngine.userControlManager.viewControllerX)
								);
					}
					if (Math.abs(gameEngine.userControlManager.viewControllerY) > 0.01) {
						turnValueY = (float) (8*Math.pow(
								3.0f * Math.abs(gameEngine.userControlManager.viewControllerY),
								Math.min(2, Math.pow(Math.abs(gameEngine.userControlManager.viewControllerAcceleration)+1,2)))
								* Math.signum(gameEngine.userControlManager.viewControllerY)
								);
					}
					
					// Reset after use, so each queued view delta turns the player only once.
					gameEngine.userControlManager.viewControllerX = 0;
					gameEngine.userControlManager.viewControllerY = 0;
				}
			}
		
			// Java's % keeps the sign of the operand, so the yaw stays within (-360, 360). For
			// example, -370 becomes -10.
			gameEngine.player.yaw = (gameEngine.player.yaw + sensitivity * turnValueX) % 360;
			gameEngine.player.pitch = gameEngine.player.pitch - sensitivity * turnValueY;
			
			// Pitch is clamped to ±89 degrees after every change.
			if (gameEngine.player.pitch < -89) {
				gameEngine.player.pitch = -89;
			}
			if (gameEngine.player.pitch > 89) {
				gameEngine.player.pitch = 89;
			}
		}
		
		/* Jump */
		if (gameEngine.userControlManager.jumpButtonPointer != null) {
			// In ghost mode the player moves 0.2 up or down per frame instead of jumping.
			if (!gameEngine.ghostMode) {
				// A jump needs the player to be on the ground, except in builder mode. The jump
				// sound plays only at full movement factor.
				if (!gameEngine.player.isInAir || gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER) {
					//Jump
					if (gameEngine.player.physicalMovementFactor == 1f)
						gameEngine.soundManager.jumpSound();
					gameEngine.vibrationManager.touch();
					gameEngine.player.energyY = 0.4f * gameEngine.player.physicalMovementFactor;
				}
			} else {
				gameEngine.player.y += 0.2 * (gameEngine.userControlManager.ghostmodeFlyUp ? 1 : -1);
			}
		}
		
		/* Update action if Action Button is touched */
		if (gameEngine.userControlManager.actionButtonPointer != null) {
			// The held action is driven by one update per frame.
			if (currentActionController != null) {
				currentActionController.updateAction();
			}
		}
	}
	
	/* Dispatch Action */
	public void startAction() {
		// A selected object of type 1 takes precedence. Otherwise the selected item's type picks
		// the controller: 2 for build, 1 for tool and 5 for use.
		if (gameEngine.player.selectedObject != null && gameEngine.player.selectedObject.type == 1) {
			currentActionController = new UserInteractionAttackController(gameEngine);
		} else if (gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).type == 2) {
			currentActionController = new UserInteractionBuildItemController(gameEngine);
		} else if (gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).type == 1) {
			currentActionController = new UserInteractionToolItemController(gameEngine);
		} else if (gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).type == 5) {
			currentActionController = new UserInteractionUseItemController(gameEngine);
		}
	}
	public void cancelAction() {
		if (currentActionController != null) {
			currentActionController.cancelAction();
		}
	}

	/**
	 * walk
	 * @param left Walk sideways instead of forward/backward. (as seen for the active player perspective)
	 * @param distance The wanted distance to go. negative values result in the opposite direction.
	 */
	private void walk(final boolean left, final float distance) {
		// A distance of 0 gives direction -1, but its magnitude is 0, so no energy is added.
		if (distance > 0)
			direction = 1;
		else
			direction = -1;
		
		final float distanceAdj = Math.abs(distance);
		
		yawRad = gameEngine.player.yaw;
		
		// For sideways walking the sign becomes a ±90 degree yaw offset, and direction is reset to
		// 1 so the sign is not applied twice.
		if (left) {
			yawRad -= direction*90;
			direction = 1;
		}
		
		pitchRad = gameEngine.player.pitch;
		
		yawRad = yawRad % 360;
		pitchRad = pitchRad % 360;
		
			//Convert from degrees to radians
			yawRad = yawRad * 0.0174532925f;
			pitchRad = pitchRad * 0.0174532925f;
	
			// At yaw 0 the whole distance goes to Z. At yaw 90 it goes to X, where it is
			// subtracted from energyX on the next line.
			deltaZ = direction * (distanceAdj * Math.cos(yawRad));
			deltaX = direction * (distanceAdj * Math.sin(yawRad));
			
			energyZ = gameEngine.player.energyZ + deltaZ;
			energyX = gameEngine.player.energyX - deltaX;
			
			// For example, an energyZ of 0.25 plus a delta of 0.1 is clamped to 0.3.
			if (energyX > energyLimit) {
				energyX = energyLimit;
			}
			if (energyZ > energyLimit) {
				energyZ = energyLimit;
			}
			if (energyX < -energyLimit) {
				energyX = -energyLimit;
			}
			if (energyZ < -energyLimit) {
				energyZ = -energyLimit;
			}
			
			gameEngine.player.energyZ = (float) energyZ;
			gameEngine.player.energyX = (float) energyX;
	}

}
