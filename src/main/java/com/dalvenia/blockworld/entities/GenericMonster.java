package com.dalvenia.blockworld.entities;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.formulas.XpFormulas;
import com.dalvenia.blockworld.game.datastructures.physicengine.AutoJumpHelperEventHandler;
import com.dalvenia.blockworld.game.datastructures.physicengine.PhysicEngineEvent;
import com.dalvenia.blockworld.game.datastructures.physicengine.ReceivePhysicalDamageEventHandler;
import com.dalvenia.blockworld.game.datastructures.player.Player;
import com.dalvenia.blockworld.rendering.datastructures.MobRepresentation;
import com.dalvenia.blockworld.utils.Vector3d;

/**
 * This class represents a generic monster entity.
 *
 */
public abstract class GenericMonster extends GenericMob {
	
	/**
	 * mobs of this mentality will be passive in any circumstances.
	 */
	public static final int MENTALITY_PASSIVE = 0;
	/**
	 * mobs of this mentality will be passive when not being attacked, 
	 * but will attack back when themselves are attacked. Once getting
	 * attacked, a mob of this mentality changes to the "aggressive" mentality.
	 */
	public static final int MENTALITY_PASSIVE_AGGRESSIVE = 1;
	/**
	 * mobs of this mentality will be passive when not being attacked, 
	 * but will flee once themselves get attacked. Once getting
	 * attacked, a mob of this mentality changes to the "anxious" mentality.
	 */
	public static final int MENTALITY_PASSIVE_ANXIOUS = 2;
	/**
	 * mobs of this mentality will attack the player as soon as
	 * the player is near them.
	 */
	public static final int MENTALITY_AGGRESSIVE = 3;
	/**
	 * mobs of this mentality will flee from the player as soon as
	 * the player is near them.
	 */
	public static final int MENTALITY_ANXIOUS = 4;
	
	static final int PLAN_WALK = 0;
	static final int PLAN_ATTACKPLAYER = 1;
	static final int PLAN_RUNAWAY = 2;
	
	static final int WALK_WAIT = 0;
	static final int WALK_MOVE = 1;
	
	// 1.2 seconds timeout for biting the player again
	static final long biteTimeoutInMs = 1200;
	
	boolean replan = true;
	float targetX = 0, targetY = 0, targetZ = 0;
	public int mentality = MENTALITY_ANXIOUS;
	public float actionRadius = 10f;
	public float walkingRestTime = 2f;
	public float walkingRadius = 5f;
	int currentPlan = PLAN_WALK;
	
	long lastBite = 0;
	
	public float biteRadius = 2.5f;

	float angle;
	
	public Integer soundGeneral=null;

	int walk_status = WALK_WAIT;
	
	long walk_timeout = 0;
	
	@Override
	public MobRepresentation getRepresentation() {
		return new MobRepresentation(x, y, z, yaw, style);
	}
	
	long lastJump = 0;
	
	
	
	/**
	 * This is a constructor for a generic monster entity, initialized at position x, y, z
	 * in world coordinates
	 * @param x
	 * @param y
	 * @param z
	 */
	public GenericMonster(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		// set target coordinates to current (starting) position
		targetX = x;
		targetY = y;
		targetZ = z;
		// mobs are slim
		horizontalMargin = 4f;
		height = 8;
		
		autoJumpHelper = true;
		
		final GenericMonster monster = this;
		autoJumpHelperEventHandler = new AutoJumpHelperEventHandler() {
			
			@Override
			public void run(GameEngine gameEngine, float barrierHeight) {
				if (!monster.isInAir) {
					// jump over the barrier
					gameEngine.physicEngine.energyY = 3;
					gameEngine.physicEngine.isInAir = true;
					monster.lastJump = System.nanoTime();
				}
			}
		};
		
		receivePhysicalDamageEventHandler = new ReceivePhysicalDamageEventHandler() {
			@Override
			public void run(GameEngine gameEngine, double energy, boolean horizontal) {
				// only impacts with an energy above 0.5 cause damage
				if (energy > 0.5) {
					// damage grows with the energy, but never exceeds 90% of the current hp
					float dmg = (float) Math.min(health*0.9, Math.pow(maxHealth*0.1,1+(energy-0.5)*2));
					getDamage(gameEngine, dmg, false);
				}
			}
		};
		
		
	}
	
	float targetYaw = -1;
	
	@Override
	public void process(GameEngine gameEngine) {
		
		// Shrinks the radius by one unit per level the player is above this monster, or grows it
		// when the player is below, clamped to 20% to 140% of actionRadius. Example: radius 10,
		// player level 5 and monster level 2 give 7; a player 15 levels above gives 2.
		effectiveActionRadius = Math.max(actionRadius*0.2f, Math.min(actionRadius*1.4f, actionRadius-((gameEngine.player.level-level)*1f)));

		distanceToPlayer = getDistanceToPlayer(gameEngine); 
		// check surrounding situation to find a new plan for action
		if (distanceToPlayer < effectiveActionRadius) {
			if (mentality == MENTALITY_AGGRESSIVE) {
				currentPlan = PLAN_ATTACKPLAYER;
			}
			else if (mentality == MENTALITY_ANXIOUS) {
				currentPlan = PLAN_RUNAWAY;
			}
		}
		else {
			currentPlan = PLAN_WALK;
		}
		// check for action/sound plan
		if (soundGeneral != null) {
			// There is a 0.1% chance per call within 20 units. Volume falls linearly from 1 at
			// distance 0 to 0 at 20, e.g. 0.75 at 5.
			if (distanceToPlayer < 20 && Math.random() < 0.001) {
				gameEngine.soundManager.playSound(soundGeneral, (float)((20-distanceToPlayer)/20f));
			}
		}

		
		// perform action plan
		if (currentPlan == PLAN_WALK) {
			if (walk_status == WALK_WAIT) {
				if (System.nanoTime() > walk_timeout) {
					// change to move
					walk_status = WALK_MOVE;
					// the walk_timeout is the maximum time for reaching the new spot
					walk_timeout = System.nanoTime() + 3000L * 1000000;
					// The new target is a random point in a square of ±walkingRadius around the
					// current position, at the current height.
					targetX = (float) (x + (-walkingRadius + Math.random() * 2*walkingRadius));
					targetY = y;
					targetZ = (float) (z + (-walkingRadius + Math.random() * 2*walkingRadius));
				}
			}
			else if (walk_status == WALK_MOVE) {
				// stop walking once the target is reached or the timeout has passed
				if (Math.sqrt(Math.pow(targetX-x,2)+Math.pow(targetY-y,2)+Math.pow(targetZ-z,2)) < 0.7f
					|| System.nanoTime() > walk_timeout) {
					// change to wait
					walk_status = WALK_WAIT;
					// The monster rests for a random 0 to walkingRestTime seconds.
					walk_timeout = System.nanoTime() + Math.round(1000000000*(Math.random() * walkingRestTime));
				}
				// penalty to mobs: events of the physic engine influence us
				if (lastJump < System.nanoTime()-1500000000) {
				for (PhysicEngineEvent event : physicEngineEvents) {
					if (event.type == PhysicEngineEvent.TYPE_HORZONTAL_COLLISION) {
						walk_timeout = System.nanoTime();
					}
				}
				}
			}
		}
		else if (currentPlan == PLAN_ATTACKPLAYER) {
			// The monster chases only within 75% of the radius. Between 75% and 100% it stands and
			// faces the player.
			if (distanceToPlayer < 0.75*effectiveActionRadius) {
				targetX = gameEngine.player.x - 0.5f;
				targetY = gameEngine.player.y;
				targetZ = gameEngine.player.z - 0.5f;
				if (distanceToPlayer < biteRadius) {
					// check attacking timeout
					if (lastBite < System.nanoTime()-biteTimeoutInMs*1000000) {
						bitePlayer(gameEngine);
						lastBite = System.nanoTime();
					}
				}
			}
			else {
				lookAtPlayer(gameEngine);
				// stand still
				targetX = x;
				targetY = y;
				targetZ = z;
			}
		}
		else if (currentPlan == PLAN_RUNAWAY) {
			if (distanceToPlayer < effectiveActionRadius) {
				// walk away from the player
				walk_status = WALK_MOVE;
				// The target is the player's position mirrored through the monster. Example:
				// monster at x 10 and player at x 13.5 give target x 7.
				targetX = x - (gameEngine.player.x - 0.5f - x);
				targetZ = z - (gameEngine.player.z - 0.5f - z);
			}
			else {
				// stand still
				targetX = x;
				targetZ = z;
			}
		}
		performWalking(gameEngine);
		// While physicalMovementFactor is strictly between 0 and 1, the monster hops slightly, at
		// most once every 0.3 s.
		if (physicalMovementFactor > 0 && physicalMovementFactor < 1 && lastJump < System.nanoTime()-300000000) {
			energyY = 0.3f;
			lastJump = System.nanoTime();
		}
		
	}

	float effectiveActionRadius = -1;
	double distanceToPlayer = -1;
	float effectiveSpeed;
	float targetEnergyX, targetEnergyZ;
	double targetEnergyWeight = -1;
	
	void performWalking(GameEngine gameEngine) {
		
		int runAwaySpeedFactor = 2;
		
		targetEnergyX = targetX-x;
		targetEnergyZ = targetZ-z;
		targetEnergyWeight = Math.sqrt(Math.pow(targetEnergyX, 2) + Math.pow(targetEnergyZ, 2));
		
		// Below 0.5 units no push is applied and the current energy is left unchanged.
		if (targetEnergyWeight < 0.5) {
			targetEnergyX = 0;
			targetEnergyZ = 0;
		}
		else {
			targetEnergyX /= targetEnergyWeight;
			targetEnergyZ /= targetEnergyWeight;
			
			// acos gives 0 to 180 degrees, and the sign of x below picks the side, giving a yaw in
			// 0 to 360. Example: moving toward +x gives 90.
			angle = (float) Math.toDegrees(Math.acos(-(targetEnergyZ)));
			
			// Fleeing monsters move at twice their speed.
			effectiveSpeed = speed * ((currentPlan != PLAN_RUNAWAY) ? 1 : runAwaySpeedFactor);
			
			targetEnergyX *= effectiveSpeed;
			targetEnergyZ *= effectiveSpeed;
			
			float energyChange = 0.25f;
			// increase x and z energy according to this energy change 
			if (targetEnergyX > energyX) energyX += effectiveSpeed*energyChange;
			if (targetEnergyX < energyX) energyX -= effectiveSpeed*energyChange;
			if (targetEnergyZ > energyZ) energyZ += effectiveSpeed*energyChange;
			if (targetEnergyZ < energyZ) energyZ -= effectiveSpeed*energyChange;
			
			targetYaw = 180f+ (targetEnergyX > 0 ? -1 : 1)*angle;
			// set the rotation by means of the turnRotation method
			turnRotation(targetYaw);

		}
	}
	
	Vector3d distanceVector = new Vector3d(0,0,0);
	
	double getDistanceToPlayer(GameEngine gameEngine) {
		// This reuses one vector field rather than allocating per call. The distance includes the
		// height difference.
		return distanceVector.resetTo(gameEngine.player.x - x,  gameEngine.player.y - y, gameEngine.player.z - z).weight();
	}
	
	
	/**
	 * Make the monster look at the player.
	 * 
	 * @param gameEngine the gameEngine.
	 */
	void lookAtPlayer(GameEngine gameEngine) {

		// horizontal direction from the monster to the player
		Vector3d vecToPlayer = new Vector3d(gameEngine.player.x - x, 0,gameEngine.player.z - z);
		vecToPlayer.normalize();
		// get angle via a scalar product formula
		float angle = (float) Math.toDegrees(Math.acos(-(vecToPlayer.z)));
		// target yaw is the toPlayerVec's direction
		// but positive, so 180 degrees is added
		float targetYaw = 180 + (vecToPlayer.x > 0 ? -1 : 1)*angle;
		// set the rotation by means of the turnRotation method
		turnRotation(targetYaw);
	}
	
	/**
	 * Turns our yaw smoothly to the target yaw.
	 * 
	 * @param targetYaw the target yaw.
	 */
	void turnRotation(float targetYaw) {
		
		// shift the targetYaw by 360 degrees when it lies on the other
		// side of 180 degrees than the current yaw
		if (targetYaw < 180 && yaw > 180) targetYaw += 360;
		else if (targetYaw > 180 && yaw < 180) targetYaw -= 360;
		
		delta = targetYaw - yaw;

		// keep the delta between -180 and 180 degrees
		if (delta > 180) {
			delta -= 360;
		}
		if (delta < -180) {
			delta += 360;
		}

		// only turn if the difference exceeds 3 degrees; each call
		// turns by 15% of the remaining difference, then the yaw
		// is wrapped back into 0 to 360 degrees
		if (Math.abs(delta) > 3) {
			// Example: yaw 350 and target 10 shift the target to 370, so delta is 20 and yaw
			// becomes 353.
			yaw += 0.15f * delta;
			if (yaw >= 360) yaw -= 360; 
			if (yaw < 0) yaw += 360; 
		}
	}
	
	double delta = -1;
	
	/** Pushes the player away from the monster and deals the bite damage,
	 * scaled by the level difference, to the player.
	 * @param gameEngine the game engine
	 */
	void bitePlayer(GameEngine gameEngine) {
		Vector3d toPlayerVec = new Vector3d(gameEngine.player.x - x,  gameEngine.player.y - y, gameEngine.player.z - z);
		toPlayerVec.normalize();
		
		gameEngine.player.energyX += toPlayerVec.x * 2;
		gameEngine.player.energyY += 0.15;
		gameEngine.player.energyZ += toPlayerVec.z * 2;
		
		// Damage is 80% fixed plus up to 20% random, scaled by the level factor, and never below
		// 1.
		float effectiveDamage = (float) Math.max(1, XpFormulas.getDamageLevelDifferenceFactor(level, gameEngine.player.level)*(0.8f*damage + 0.2f * Math.random() * damage));
		gameEngine.player.getAttacked(effectiveDamage);
	}

	@Override
	public void getAttacked(GameEngine gameEngine, float damage) {
		// change mentality if attacked
		if (mentality == MENTALITY_PASSIVE_AGGRESSIVE) {
			mentality = MENTALITY_AGGRESSIVE;
		}
		if (mentality == MENTALITY_PASSIVE_ANXIOUS) {
			mentality = MENTALITY_ANXIOUS;
		}
		
		// the monster is knocked back into the opposite direction of the attacker;
		// this (normalized) direction replaces the own horizontal energy
		Vector3d fromPlayerVec = new Vector3d(x - gameEngine.player.x, y - gameEngine.player.y, z - gameEngine.player.z);
		fromPlayerVec.normalize();
		energyX = (float) fromPlayerVec.x;
		// Vertical knockback is three times the player's lookAtY, clamped to ±0.4. Example:
		// lookAtY 0.1 gives 0.3.
		energyY = (float) Math.max(-0.4,Math.min(0.4,gameEngine.player.lookAtY*3));
		energyZ = (float) fromPlayerVec.z;
		
		getDamage(gameEngine, damage,true);
	}
	
	/**
	 * Monster loses hp by a certain amount. If it dies,
	 * loot is generated, the kill is counted and the
	 * player receives xp from this monster.
	 * @param gameEngine the game engine
	 * @param damage the amount
	 * @param byPlayer True if this damage has been caused
	 * by the player.
	 */
	public void getDamage(GameEngine gameEngine, float damage, boolean byPlayer) {
		// Actual loss is 80% to 120% of the damage, rounded down. Example: damage 10 takes 8 to 11
		// hp. Damage below 5/6 always rounds to 0 and shows "No Damage".
		float hpMinus = (float) Math.floor(0.8f*damage + Math.random() * damage * 0.4f);
		health -= hpMinus;
		if (gameEngine.gameMode == GameEngine.GAMEMODE_ADVENTURE) {
		if (hpMinus > 0) {
			gameEngine.messageManager.addCombatMessage(""+(int)hpMinus, 2);
		}
		else {
			gameEngine.messageManager.addCombatMessage("No Damage", 2);
		}}
		// play sound if it has been attacked and not missed
		if (hpMinus > 0 && soundGeneral != null && Math.random() < 0.4) {
			gameEngine.soundManager.playSound(soundGeneral, 1);
		}
		// Any health at or below zero counts as death. Loot, kill count and xp are handled before
		// the monster is removed.
		if (health <= 0) {
			generateLoot(gameEngine);
			gameEngine.statisticsManager.addMonsterKill(this);
			gameEngine.player.receiveXpFromMob(this);
			gameEngine.mobManager.remove(this);
		}
	
	}
	
	
	public abstract void generateLoot(GameEngine gameEngine);
		
	
	
	
}
