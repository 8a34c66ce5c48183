package com.dalvenia.blockworld.game.datastructures.particlesystem;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.geoextractor.datastructures.CoordinateWithOctNode;

/**
 * One pending world change at a world coordinate; ParticleManager runs it on the game thread.
 * Each particle does its work once and then removes itself, spawning follow-up particles where
 * the change goes on.
 */
public class UnifiedParticle {
	static final int MATERIAL_AIR = 0;
	public static final int MATERIAL_WATER = 24;

	public final Coordinate position;
	public final int type;

	public UnifiedParticle(Coordinate position, int type) {
		this.position = position;
		this.type = type;
	}

	public void process(GameEngine gameEngine) {
		StaticDataManager staticDataManager = gameEngine.worldManager.staticDataManager;
		ParticleManager particleManager = gameEngine.particleManager;

		// The cell the particle was created for, at its own level.
		OctNode node = staticDataManager.getNode(position.x, position.y, position.z, position.level);
		if (node == null) {
			// chunk not loaded (any more), nothing to do
			particleManager.remove(this);
			return;
		}

		switch (type) {
		case ParticleManager.TYPE_WATERMOVER:
			// Water runs into the empty cells below and beside it; only the water that falls keeps
			// moving.
			if (node.value == MATERIAL_WATER) {
				// One cell below up to the same layer, and one cell to each side; cells above are
				// not reached.
				for (CoordinateWithOctNode neighbour : staticDataManager.getNeighbours(-1, 1, -1, 0, -1, 1, position)) {
					if (neighbour.octNode.value == MATERIAL_AIR) {
						setValue(gameEngine, neighbour, MATERIAL_WATER);
						// Only water that moved down at the same level spawns a mover, and only
						// one per cell, so the spreading ends once no lower cell is empty.
						if (neighbour.y < position.y && neighbour.level == position.level && !particleManager.isParticle(neighbour, ParticleManager.TYPE_WATERMOVER))
							particleManager.add(new UnifiedParticle(neighbour.getCopy(), ParticleManager.TYPE_WATERMOVER));
					}
				}
			}
			break;
		case ParticleManager.TYPE_TREELEAVESCLEANUP:
			// Leaves next to this cell are removed.
			for (CoordinateWithOctNode neighbour : staticDataManager.getNeighbours(-1, 1, -1, 1, -1, 1, position)) {
				// isParticle stops the same cell from being queued twice by neighbouring cleanups.
				if (isLeaves(neighbour.octNode.value) && !particleManager.isParticle(neighbour, ParticleManager.TYPE_TREELEAVESCLEANUPREMOVER))
					particleManager.add(new UnifiedParticle(neighbour.getCopy(), ParticleManager.TYPE_TREELEAVESCLEANUPREMOVER));
			}
			break;
		case ParticleManager.TYPE_TREELEAVESCLEANUPREMOVER:
			// Removes the leaves here and goes on with the leaves next to them.
			if (isLeaves(node.value)) {
				setValue(gameEngine, position, MATERIAL_AIR);
				// The cleanup spawns removers for adjacent leaves, so the removal spreads through
				// connected leaves. It ends because removed cells become air and no longer match
				// isLeaves.
				particleManager.add(new UnifiedParticle(position.getCopy(), ParticleManager.TYPE_TREELEAVESCLEANUP));
			}
			break;
		}

		// Runs once for every type, including unknown ones, so no particle is processed twice.
		particleManager.remove(this);
	}

	/**
	 * The leaves materials the world generator draws.
	 */
	static boolean isLeaves(int value) {
		// Any other value is left alone by both cleanup types.
		return value == 4 || value == 31 || value == 32;
	}

	static void setValue(GameEngine gameEngine, Coordinate coordinate, int value) {
		// The chunk geometry is deleted only when setValue returns true.
		if (gameEngine.worldManager.staticDataManager.setValue(coordinate.x, coordinate.y, coordinate.z, coordinate.level, value))
			gameEngine.geometryExtractionBroker.deleteChunk(coordinate);
	}
}
