/*
 * Runs the mob update for a local game, and does nothing while gameEngine.connection is set. Each
 * perform applies removals queued by remove, lets MobSpawner cull and top up the population,
 * stores every mob's distance to the player, sorts the list, and then processes each mob. Physics
 * steps are limited by a time budget per call. It also answers solidity queries against the static
 * world data, mapping octree node values to blocks.
 */
package com.dalvenia.blockworld.game.datastructures.mobs;

import com.dalvenia.blockworld.entities.GenericBlock;
import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.utils.Vector3d;

import java.util.ArrayList;
import java.util.Collections;

public class MobManager {
	public static final int MONSTERTYPES_HARMLESS=0;
	public static final int MONSTERTYPES_ALL=1;
	public static final int DEFAULT_MONSTERTYPE=MONSTERTYPES_ALL;
	public static final float DEFAULT_MONSTER_AMOUNT=1f;
	final GameEngine gameEngine;
	final MobSpawner mobSpawner;
	public final ArrayList<GenericMob> mobs=new ArrayList<GenericMob>();
	public boolean hideMobHudInfo=false;
	private Vector3d calcVector=new Vector3d(0,0,0);
	private MobDistanceComparator mobDistanceComparator=new MobDistanceComparator();
	
	ArrayList<GenericMob> mobsToRemove=new ArrayList<GenericMob>();
	OctNode node; 
	GenericBlock block;
	
	public MobManager(final GameEngine gameEngine) {
		this.gameEngine=gameEngine;
		mobSpawner=new MobSpawner(gameEngine);
	}
	
	public void perform() {
	    if (gameEngine.connection==null) {
		// Removals queued by remove take effect here, at the start of the next perform, so the
		// list is never changed while the loops below iterate it.
		for (final GenericMob mob:mobsToRemove) {
			mobs.remove(mob);
		}
		mobsToRemove.clear();
		
		/*Perform AI*/
		mobSpawner.performSpawning();
		for (final GenericMob mob:mobs) {
			// The weight of the player-minus-mob vector is stored on each mob so the comparator
			// can sort by it.
			mob.distanceToPlayer=calcVector.resetTo(gameEngine.player.x-mob.x,gameEngine.player.y-mob.y,gameEngine.player.z-mob.z).weight();
		}
		// The sort order decides which mobs are reached before the physics budget below runs out.
		Collections.sort(mobs,mobDistanceComparator);
		long totalTime=0l;
		for (final GenericMob mob:mobs) {
			long time=System.nanoTime();
			mob.process(gameEngine);
			// Once 10 ms (1e7 ns) has been spent, later mobs still get process and processRecover
			// but no physics step; the counted time covers all three calls.
			if (totalTime<10000000) {
				gameEngine.physicEngine.perform(mob);
			}
			mob.processRecover(gameEngine);
			totalTime+=System.nanoTime()-time;
		}
	    }
	}
	
	float getPhysicalSolidFactor(final float worldx,final float worldy,final float worldz,final int partitionDepth) {
		node=gameEngine.worldManager.staticDataManager.getNode(worldx,worldy,worldz,partitionDepth);
		if (node==null) {
			// A missing node counts as fully solid (factor 1), as does a node value with no
			// registered block.
			return 1;
		} else {
			block=gameEngine.blockManager.blockMap.get(node.value);
			if (block==null) return 1;
			return block.physicalSolidFactor;
		}
	}
	
	boolean isSolid(final float worldx,final float worldy,final float worldz,final int partitionDepth) {
		// Only an exact factor of 1 counts as solid; any partial factor does not.
		return getPhysicalSolidFactor(worldx, worldy, worldz, partitionDepth)==1f;
	}

	public void remove(final GenericMob mob) {
		hideMobHudInfo=true; //Prevent short rendering of the mobinfo text on top of it.
		mobsToRemove.add(mob);
	}

	public void clearAllMobs() {
		mobs.clear();
	}
}
