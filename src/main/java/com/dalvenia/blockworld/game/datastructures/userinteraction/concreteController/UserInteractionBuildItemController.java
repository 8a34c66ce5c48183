/*
 * Places the selected block item's build_material in the selected cell, once per press and at the
 * selected level. In builder mode it first records an undo transaction for the cell. It then sets
 * the value, drops the chunk's extracted geometry and hands temporary geometry of the change to
 * the render data. For water it also queues a watermover particle. Last, it plays a sound and
 * spends the item through usePostAction.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.particlesystem.ParticleManager;
import com.dalvenia.blockworld.game.datastructures.particlesystem.UnifiedParticle;
import com.dalvenia.blockworld.game.datastructures.userinteraction.AbstractUserInteractionController;
import com.dalvenia.blockworld.game.datastructures.userinteraction.undo.UndoTransaction;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.synchronizer.datastructures.TemporaryGeometry;

/**
 * Places one block of the selected block item per press, in the cell in front of the selected
 * face (the player's selection has already stepped back), at the selected precision.
 */
public class UserInteractionBuildItemController extends AbstractUserInteractionController {
	boolean built = false;

	public UserInteractionBuildItemController(GameEngine gameEngine) {
		super(gameEngine);
	}

	@Override
	public void updateAction() {
		InventoryObject inventoryObject = gameEngine.inventoryManager.getSelectedItem();
		GenericItem item = gameEngine.itemManager.get(inventoryObject.itemId);
		SelectedObject selectedObject = gameEngine.player.selectedObject;
		if (built || item.type != 2 || selectedObject == null || selectedObject.type != 0) return;
		// built is set before usePrecondition, so a press whose precondition fails does not retry
		// while the button is still held.
		built = true;

		if (!item.usePrecondition(inventoryObject, gameEngine)) return;
		Coordinate coordinate = new Coordinate(selectedObject.x, selectedObject.y, selectedObject.z, selectedObject.level);
		if (gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER) {
			gameEngine.undoManager.add(new UndoTransaction(gameEngine, coordinate));
		}
		gameEngine.worldManager.staticDataManager.setValue(coordinate.x, coordinate.y, coordinate.z, coordinate.level, item.build_material);
		gameEngine.geometryExtractionBroker.deleteChunk(coordinate);
		// The lock is needed because renderDataSynchronizer's lists are shared with rendering.
		synchronized (gameEngine.renderDataSynchronizer) {
			gameEngine.renderDataSynchronizer.temporaryGeometry.add(new TemporaryGeometry(coordinate.x, coordinate.y, coordinate.z, coordinate.level, item.build_material));
		}
		// New water gets a watermover particle, so it runs into the empty cells below and beside
		// it.
		if (item.build_material == UnifiedParticle.MATERIAL_WATER)
			gameEngine.particleManager.add(new UnifiedParticle(coordinate, ParticleManager.TYPE_WATERMOVER));
		gameEngine.soundManager.playSound(R.raw.add_block, 1f);
		item.usePostAction(inventoryObject, gameEngine);
		// This also starts the attack controller's 400 ms cooldown, which reads the same
		// lastAction.
		gameEngine.player.lastAction = System.nanoTime();
	}
}
