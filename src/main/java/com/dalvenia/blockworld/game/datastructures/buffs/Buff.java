/*
 * Holds one timed effect as a type code, a strength and a remaining lifetime in nanoseconds;
 * applyEffect writes the strength into engine state each time it is called, and getLabel adds the
 * rounded time left to the name.
 */
package com.dalvenia.blockworld.game.datastructures.buffs;

import com.dalvenia.blockworld.game.GameEngine;

public class Buff {
	public static final int BUFFCLASS_POWERREGENERATION=0;
	public static final int BUFFCLASS_GHOST=1;
	
	public final int type;
	public float effect;
	public long timeToLive; //How long the buff has still to be performed, in ns
	
	public Buff(final int type,final float effect,final long timeToLive) {
		this.type=type;
		this.effect=effect;
		this.timeToLive=timeToLive;
	}
	
	public void applyEffect(final GameEngine gameEngine) {
		if (type==Buff.BUFFCLASS_POWERREGENERATION) {
			// The effect becomes the mana factor directly, so 1.5 means 150% regeneration; ghost
			// ignores effect.
			gameEngine.buffManager.manaRegenerationFactor=effect;
		} else if (type==Buff.BUFFCLASS_GHOST) {
			gameEngine.ghostMode=true;
		}
	}
	
	public Buff getCopy() {
		return new Buff(type,effect,timeToLive);
	}
	
	public String getName() {
		String name;
		if (type==Buff.BUFFCLASS_POWERREGENERATION) {
			// Shows the gain over 1 as a truncated percent: effect 1.5 gives "POWERREG +50%".
			name="POWERREG +"+String.valueOf((int)((effect-1)*100))+"%";
		} else if (type==Buff.BUFFCLASS_GHOST) {
			name="GHOST";
		} else {
			name="Unnamed Buff";
		}
		return name;
	}
	
	public String getLabel() {
		String timeLeftString;
		// Above one minute (6e10 ns) time is shown in rounded minutes, so 90 s gives 2min;
		// otherwise in rounded seconds.
		if (timeToLive>60000000000l) {
			timeLeftString=String.valueOf(Math.round((float)timeToLive/60000000000f))+"min";
		} else {
			timeLeftString=String.valueOf(Math.round((float)timeToLive/1000000000f))+"sec";
		}
		return getName()+" ("+timeLeftString+")";
	}
	
}
