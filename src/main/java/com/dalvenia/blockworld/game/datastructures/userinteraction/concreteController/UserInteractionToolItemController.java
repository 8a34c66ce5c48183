package com.dalvenia.blockworld.game.datastructures.userinteraction.concreteController;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.particlesystem.ParticleManager;
import com.dalvenia.blockworld.game.datastructures.particlesystem.UnifiedParticle;
import com.dalvenia.blockworld.game.datastructures.userinteraction.AbstractUserInteractionController;
import com.dalvenia.blockworld.game.datastructures.userinteraction.undo.UndoTransaction;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.geoextractor.datastructures.CoordinateWithOctNode;
import com.dalvenia.blockworld.synchronizer.datastructures.TemporaryGeometry;

/**
 * Mines the selected block at the selected precision while the action is held. processStatus
 * rises from 0 to 1 in cast_duration steps, or else in stepsPerBlock * manaEfficiencyFactor steps
 * (hand 20, working hammer 10). At 1 the block is removed, costing manaCost * manaEfficiencyFactor
 * mana in adventure mode, and its material goes into the inventory at 1/8^level per cell. Without
 * autoFire one block is mined per press.
 */
public class UserInteractionToolItemController extends AbstractUserInteractionController {
	/**
	 * Scaled by manaEfficiencyFactor: a factor of 0.5 costs 1 mana per block.
	 */
	static final float manaCost = 2f;
	static final float stepsPerBlock = 20f;
	static final long notEnoughManaInterval = 3000000000L; // 3 s

	Coordinate target = null;
	boolean mined = false;

	public UserInteractionToolItemController(GameEngine gameEngine) {
		super(gameEngine);
	}

	@Override
	public void updateAction() {
		InventoryObject inventoryObject = gameEngine.inventoryManager.getSelectedItem();
		GenericItem item = gameEngine.itemManager.get(inventoryObject.itemId);
		SelectedObject selectedObject = gameEngine.player.selectedObject;
		// Resets progress when the item is not a tool, nothing of type 0 is selected, or a block
		// was already mined this press without autoFire.
		if (item.type != 1 || selectedObject == null || selectedObject.type != 0 || (mined && !item.autoFire)) {
			gameEngine.player.processStatus = 0;
			return;
		}

		Coordinate coordinate = new Coordinate(selectedObject.x, selectedObject.y, selectedObject.z, selectedObject.level);
		// Aiming at another cell starts the progress again from 0.
		if (!coordinate.equals(target)) {
			target = coordinate;
			gameEngine.player.processStatus = 0;
		}
		// cast_duration wins when it is positive. Otherwise the hand (factor 1) adds 1/20 per
		// step; min keeps the bar at 1.
		gameEngine.player.processStatus = Math.min(1f, gameEngine.player.processStatus
				+ 1f / (item.cast_duration > 0 ? item.cast_duration : stepsPerBlock * item.manaEfficiencyFactor));
		if (gameEngine.player.processStatus < 1f) return;

		// The precondition is checked only when progress is full; on failure the progress starts
		// over.
		if (!item.usePrecondition(inventoryObject, gameEngine)) {
			gameEngine.player.processStatus = 0;
			return;
		}
		// Free in builder mode and for items that don't need mana.
		float cost = item.requiresMana && gameEngine.gameMode == GameEngine.GAMEMODE_ADVENTURE ? manaCost * item.manaEfficiencyFactor : 0;
		if (gameEngine.player.mana < cost) {
			// stays at 1 and mines as soon as the mana has regenerated
			if (System.nanoTime() - gameEngine.messageManager.lastNotEnoughManaNotification > notEnoughManaInterval) {
				gameEngine.messageManager.addNotificationMessage("Not enough mana!", R.drawable.hud_message_error);
				gameEngine.messageManager.lastNotEnoughManaNotification = System.nanoTime();
			}
			return;
		}
		OctNode node = gameEngine.worldManager.staticDataManager.getNode(coordinate.x, coordinate.y, coordinate.z, coordinate.level);
		// An unloaded cell keeps progress at 1 and is retried on the next step.
		if (node == null) return;

		if (gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER) {
			gameEngine.undoManager.add(new UndoTransaction(gameEngine, coordinate));
		}
		// an inner node is collected leaf by leaf, each at its own size
		if (node.isLeaf) {
			// Read before setValue clears the cell, so the old material is collected.
			collect(node.value, coordinate.level);
		} else {
			for (OctNode subNode : node.getAllChildren()) {
				// Each child's level is taken relative to chunkLevel, so smaller children give
				// smaller fractions.
				collect(subNode.value, subNode.getCoordinate().level - gameEngine.worldManager.chunkLevel);
			}
		}
		// a tree's wood takes its leaves with it
		if (node.isLeaf && node.value == 5)
			gameEngine.particleManager.add(new UnifiedParticle(coordinate, ParticleManager.TYPE_TREELEAVESCLEANUP));
		// 0 is air, as in UnifiedParticle.MATERIAL_AIR.
		gameEngine.worldManager.staticDataManager.setValue(coordinate.x, coordinate.y, coordinate.z, coordinate.level, 0);
		gameEngine.geometryExtractionBroker.deleteChunk(coordinate);
		synchronized (gameEngine.renderDataSynchronizer) {
			gameEngine.renderDataSynchronizer.temporaryGeometry.add(new TemporaryGeometry(coordinate.x, coordinate.y, coordinate.z, coordinate.level, 0));
		}
		// water above and beside runs into the hole
		for (CoordinateWithOctNode neighbour : gameEngine.worldManager.staticDataManager.getNeighbours(-1, 1, 0, 1, -1, 1, coordinate))
			if (neighbour.octNode.value == UnifiedParticle.MATERIAL_WATER)
				gameEngine.particleManager.add(new UnifiedParticle(neighbour.getCopy(), ParticleManager.TYPE_WATERMOVER));
		gameEngine.soundManager.playSound(R.raw.remove_block, 1f);
		// Charged only after the block is removed, so failed attempts cost nothing.
		gameEngine.player.mana -= cost;
		item.usePostAction(inventoryObject, gameEngine);

		// Resets so that with autoFire the next block starts from 0.
		gameEngine.player.processStatus = 0;
		gameEngine.player.lastAction = System.nanoTime();
		// Without autoFire this ends mining until the next press.
		mined = true;
	}

	void collect(int value, int level) {
		// Air yields nothing. Level 1 gives 1/8 and level 2 gives 1/64 of the material.
		if (value != 0) {
			gameEngine.inventoryManager.add(new InventoryObject(value, (float) (1 / Math.pow(8, level))));
		}
	}

	@Override
	public void cancelAction() {
		// Clears the progress bar on release; target and mined keep their values.
		gameEngine.player.processStatus = 0;
	}
}
