/*
 * Keeps the active buffs and ages them by the clock time between successive perform calls. Each
 * call resets the shared factors to 1 and then re-applies every buff still alive, so an expired
 * buff loses its effect on that same call. addBuff keeps at most one buff per type.
 */
package com.dalvenia.blockworld.game.datastructures.buffs;

import com.dalvenia.blockworld.game.GameEngine;

import java.util.ArrayList;

public class BuffManager {
	final GameEngine gameEngine;
	
	public ArrayList<Buff> buffList=new ArrayList<Buff>();
	Long lastPerform;
	Long timeElapsed;
	ArrayList<Buff> buffsToRemove=new ArrayList<Buff>();

	public float manaRegenerationFactor=1f;
	public float hpRegenerationFactor=1f;
	public float xpReceiveFactor=1f;
	
	public BuffManager(final GameEngine gameEngine) {
		this.gameEngine=gameEngine;
	}
	
	public void perform() {
		// The first call only records a start time; ageing begins on the second call.
		if (lastPerform!=null) {
			timeElapsed=System.nanoTime()-lastPerform;
			lastPerform=System.nanoTime();
			// Resetting before re-applying is what clears the effect of buffs that expire in this
			// pass.
			resetAllEffectValues();
			for (final Buff buff:buffList) {
				buff.timeToLive-=timeElapsed;
				if (buff.timeToLive<0) {
					// Removal is deferred to the second loop because removing from buffList inside
					// the for-each would throw ConcurrentModificationException.
					buffsToRemove.add(buff);
				} else {
					buff.applyEffect(gameEngine);
				}
			}
			for (final Buff buff:buffsToRemove) {
				buffList.remove(buff);
			}
			buffsToRemove.clear();
		} else {
			lastPerform=System.nanoTime();
		}
	}
	
	//Resets all affected data by buffs to its normal state
	private void resetAllEffectValues() {
		manaRegenerationFactor=1f;
		hpRegenerationFactor=1f;
		xpReceiveFactor=1f;
		if (gameEngine.gameMode==GameEngine.GAMEMODE_ADVENTURE) {
			gameEngine.ghostMode=false;
		}
	}
	
	public void addBuff(final int type,final float effect,final long timeToLive) { //Add a buff to the buff manager. timeToLive in ns.
		for (final Buff buff:buffList) {
			// A buff of the same type is replaced rather than stacked; breaking right after the
			// remove keeps the for-each from failing.
			if (buff.type==type) {
				buffList.remove(buff);
				break;
			}
		}
		buffList.add(new Buff(type,effect,timeToLive));
	}
}
