/*
 * Holds one monster id's kill count; StatisticsManager increments it in place.
 */
package com.dalvenia.blockworld.game.datastructures.quest.statistics;

public class MonsterKillStatistic {
	public int count;

	public MonsterKillStatistic(int count) {
		this.count = count;
	}
}
