package com.dalvenia.blockworld.game.datastructures.userinteraction.undo;

import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;

/**
 * One block value at its coordinate, as it was before a change.
 */
public class BlockInformation
{
	/**
	 * Stored by reference, so later changes to the passed coordinate show up here too.
	 */
	public Coordinate coordinate;
	public int value;

	public BlockInformation(Coordinate coordinate, int value)
	{
		this.coordinate = coordinate;
		this.value = value;
	}
}
