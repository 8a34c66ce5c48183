/*
 * Orders mobs by ascending distanceToPlayer, so sorting with it puts the nearest first.
 */
package com.dalvenia.blockworld.game.datastructures.mobs;

import com.dalvenia.blockworld.entities.GenericMob;

import java.util.Comparator;

/**
 * Nearest mob first.
 */
public class MobDistanceComparator implements Comparator<GenericMob> {

	@Override
	public int compare(GenericMob a, GenericMob b) {
		// Double.compare puts NaN distances after all others.
		return Double.compare(a.distanceToPlayer, b.distanceToPlayer);
	}
}
