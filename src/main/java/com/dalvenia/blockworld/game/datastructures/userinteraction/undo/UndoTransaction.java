/*
 * Records the block values stored at one coordinate so they can be written back later. The
 * constructor snapshots either the single leaf value or every child returned for a subdivided
 * node, each with its own absolute coordinate. undo writes these back through
 * StaticDataManager.setValue and reports the outcome as a message.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction.undo;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Logs;

import java.util.ArrayList;

public class UndoTransaction
{
	final ArrayList<BlockInformation> deletedInformation = new ArrayList<BlockInformation>();

	public UndoTransaction(GameEngine gameEngine, Coordinate coordinate)
	{
		OctNode node = gameEngine.worldManager.staticDataManager.getNode(coordinate.x, coordinate.y, coordinate.z, coordinate.level);

		// A null node, as when the chunk is not loaded, leaves the list empty, so undo later
		// reports that nothing could be restored.
		if (node != null)
		{
			if (node.isLeaf)
			{
				deletedInformation.add(new BlockInformation(coordinate.getCopy(), node.value));
			}
			else
			{
				// Children carry coordinates inside their chunk's octree. The target is rescaled
				// with chunkLevel to each child's level, and the child's offset is added to give a
				// world coordinate at the child's level minus chunkLevel.
				Coordinate normalizedCoordinate = coordinate.getCopy().normalizeTo(-gameEngine.worldManager.chunkLevel);

				for (OctNode subNode : node.getAllChildren())
				{
					Coordinate subNodeCoordinate = subNode.getCoordinate();

					Coordinate subNormalizedCoordinate = normalizedCoordinate.getCopy().normalizeTo(subNodeCoordinate.level - gameEngine.worldManager.chunkLevel);
					Coordinate subAbsoluteCoordinate = new Coordinate(subNormalizedCoordinate.x + subNodeCoordinate.x, subNormalizedCoordinate.y + subNodeCoordinate.y, subNormalizedCoordinate.z + subNodeCoordinate.z, (subNodeCoordinate.level - gameEngine.worldManager.chunkLevel));

					deletedInformation.add(new BlockInformation(subAbsoluteCoordinate, subNode.value));
				}
			}
		}
	}

	public void undo(GameEngine gameEngine)
	{
		boolean hasRestoredSomething = false;
		Logs.v("tester", "  ");
		for (BlockInformation blockInformation : deletedInformation)
		{
			// setValue returns false when the block's chunk is not loaded; a single success is
			// enough to count the undo as done.
			boolean tempResult=gameEngine.worldManager.staticDataManager.setValue(blockInformation.coordinate.x, blockInformation.coordinate.y, blockInformation.coordinate.z, blockInformation.coordinate.level, blockInformation.value);

			if (hasRestoredSomething || tempResult)
			{
				hasRestoredSomething = true;
			}

			// Every entry also has the broker delete the chunk for that coordinate, whether or not
			// the write succeeded.
			gameEngine.geometryExtractionBroker.deleteChunk(new Coordinate(blockInformation.coordinate.x, blockInformation.coordinate.y, blockInformation.coordinate.z, blockInformation.coordinate.level));
		}

		if (hasRestoredSomething)
		{
			gameEngine.messageManager.addCombatMessage("Undo!", 2);
		}
		else
		{
			gameEngine.messageManager.addNotificationMessage("Could not UNDO because the target is out of range!", R.drawable.hud_message_error);
		}
	}
}
