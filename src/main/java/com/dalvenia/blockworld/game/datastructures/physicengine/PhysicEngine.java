/*
 * Advances one simulated object per call to perform. It scales the object's position and energy by
 * 8 into engine units, applies gravity and a movement factor from the block the object is in, then
 * moves along Y, X and Z in turn, one engine unit at a time, stopping at the first solid sample. A
 * sample is solid when the level-3 octree node's block has a physicalSolidFactor of exactly 1.
 * Collisions are added to the object's event list and passed to its damage handler, and an
 * auto-jump handler may fire at walls with free space above. Intermediate values live in instance
 * fields, so one engine steps one object at a time.
 */
package com.dalvenia.blockworld.game.datastructures.physicengine;

import com.dalvenia.blockworld.entities.GenericBlock;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.utils.Logs;

public class PhysicEngine {
	/**
	 * Multiplier for fallAcceleration, passed as the fallback when reading the "game_gravity"
	 * setting.
	 */
	public static final float DEFAULT_GRAVITY = 1f;

	/**
	 * Working energies in engine units (8 per world unit), loaded from the object and written back
	 * at the end of perform.
	 */
	public double energyX, energyY, energyZ;
	/**
	 * Object margin minus 0.01, or 0 when the margin is not positive; used as the half-width for
	 * side and corner samples.
	 */
	float horizontalMargin;
	public boolean isInAir;
	
	/**
	 * Scratch fields overwritten by every getPhysicalSolidFactor call.
	 */
	GenericBlock block;
	OctNode node;
	PhysicalSimulatableObject currentObject;
	public double x, y, z;
	double targetX, targetY, targetZ, energyXBeforeCalculation;
	double sampleY;
	
	/**
	 * Reset to false at the start of each perform; while true, isSolid reports nothing solid and
	 * gravity is skipped.
	 */
	boolean clippingDisabled = false;
	/**
	 * Added to energyY every step: -0.25 engine units is -0.03125 world units at gravity 1.
	 */
	final double fallAcceleration = -0.25d;
	/**
	 * Halves horizontal energy each step, so a push of 4 decays to 2, 1, 0.5 and so on.
	 */
	final double frictionFactor = 0.5d;
	
	/**
	 * Autojump loop variable; holds the first free height found above a wall.
	 */
	float barrierHeight = -1;
	long lastPlayerAutojump = 0l;
	double heightAddition = -1d;
	/**
	 * Loop counter shared by isSolidX and isSolidZ, so those two must not run interleaved.
	 */
	int index = 0;
	final GameEngine gameEngine;
	
	public PhysicEngine(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}
	
	public void perform(PhysicalSimulatableObject e) {
		//Scale object state into engine units
		currentObject = e;
		// World x 2.5 becomes 20 engine units, so each unit step in the loops below is 1/8 of a
		// world unit.
		x = e.x * 8f; y = e.y * 8f; z = e.z * 8f; energyXBeforeCalculation = e.energyX; energyX = e.energyX * 8f; energyY = e.energyY * 8f; energyZ = e.energyZ * 8f; 
		isInAir = true; e.physicEngineEvents.clear(); 
		clippingDisabled = false;
		
		// Solid factor is read at level 0 at the object's world position; a block with factor 0.4
		// leaves 0.6, which damps all three energies below.
		e.physicalMovementFactor = 1f - getPhysicalSolidFactor(e.x, e.y, e.z, 0);
		if(e.physicalMovementFactor < 0.001f) e.physicalMovementFactor = 1f; // fully solid block -> treat as free movement
		
		horizontalMargin = e.horizontalMargin > 0f ? e.horizontalMargin - 0.01f : 0f;
		
		if(e.isPlayer) {
			if(gameEngine.ghostMode) {
				clippingDisabled = true; // Ghost mode: clipping disabled
				e.physicalMovementFactor = 1f; // Always 100% movement => No water drag
				energyY = 0d; // Always let the player float around
			}
		}
		
		if(e.isPlayer) {
			// test and eliminate current clip 
			if(!clippingDisabled && isPositionOverallSolid(x, y, z, horizontalMargin, e.height)) {
				//assume clipping below floor
				y = y + 1d;
				energyY = 1d;
			}
		} else {
			// Animal, simple test
			if(!clippingDisabled && isSolid(x, y, z)) {
				//assume clipping below floor
				y = y + 1d;
				Logs.v("tester", "ANIMAL STUCK!");
			}
		}
		
		if(!clippingDisabled) energyY = energyY + (fallAcceleration * gameEngine.configurationManager.getFloat("game_gravity", DEFAULT_GRAVITY));
		// Math.min caps the factor at 1 so it can only slow movement, never speed it up.
		energyX = energyX * Math.min(1f, e.physicalMovementFactor);
		energyY = energyY * Math.min(1f, e.physicalMovementFactor);
		energyZ = energyZ * Math.min(1f, e.physicalMovementFactor);
		
		//Calculate vertical motion
		if(energyY < 0f) {
			//falling
			targetY = y + energyY;
			// Steps down until solid; y snaps to floor(y + 1), the cell just left. Example: y
			// 10.5, energyY -2 gives target 8.5; 9.5 is free, 8.5 is solid, so y becomes 9.
			while(y > targetY) {
				y -= 1d;
				if(isSolidY(x, y, z, horizontalMargin)) {
					e.physicEngineEvents.add(new PhysicEngineEvent(PhysicEngineEvent.TYPE_VERTICAL_DOWN_COLLISION));
					y = Math.floor(y + 1d);
					// No landing damage within 250 ms of the last auto-jump; the amount is
					// |energyY| / 8, the fall speed in world units.
					if(e.receivePhysicalDamageEventHandler != null && System.nanoTime() - e.lastAutojump > 250000000) {
						e.receivePhysicalDamageEventHandler.run(gameEngine, Math.abs(energyY * 0.125d), false);
					}
					energyY = 0f;
					isInAir = false;
					break;
				} else {
					// Keeps the final step from going past the target.
					y = Math.max(targetY, y); //clamp
				}
			}
		} else if(energyY > 0f) {
			//jumping
			y += e.height;
			targetY = y + energyY;
			while(y < targetY) {
				y += 1d;
				if(isSolidY(x, y, z, horizontalMargin)) {
					e.physicEngineEvents.add(new PhysicEngineEvent(PhysicEngineEvent.TYPE_VERTICAL_UP_COLLISION));
					// Puts the head back on the cell boundary below the blocking sample.
					y = Math.ceil(y - 1d);
					if(e.receivePhysicalDamageEventHandler != null) {
						e.receivePhysicalDamageEventHandler.run(gameEngine, Math.abs(energyY * 0.125d), false);
					}
					energyY = 0f;
					break;
				} else {
					y = Math.min(targetY, y); //clamp
				}
			}
			y -= e.height;
		}
		
		// Only the dominant horizontal axis is probed: the cell 1 + margin ahead is checked across
		// 4 units of height, then heights from 2 up to 8 (players) or 16 (others) are searched for
		// the first free one.
		if(e.autoJumpHelper && e.autoJumpHelperEventHandler != null) {
			
			int barrierMax;
			
			if(e.isPlayer) {
				barrierMax = 8;
			} else {
				barrierMax = 16;
			}
			
			if(Math.abs(energyX) > 0.01d && Math.abs(energyX) > Math.abs(energyZ)) {
				if(isSolidX(x + Math.signum(energyX) * (1f + horizontalMargin), y, z, horizontalMargin, 4)) {
					for(barrierHeight = 2f; barrierHeight <= barrierMax; barrierHeight++) { //Barrier test
						if(!isSolid(x + Math.signum(energyX) * (1f + horizontalMargin), y + barrierHeight, z)) {
							e.autoJumpHelperEventHandler.run(gameEngine, barrierHeight);
							e.lastAutojump = System.nanoTime();
							break;
						}
					}
				}
			} else {
				if(Math.abs(energyZ) > 0.01d && isSolidZ(x, y, z + Math.signum(energyZ) * (1f + horizontalMargin), horizontalMargin, 4)) {
					for(barrierHeight = 2f; barrierHeight <= barrierMax; barrierHeight++) { //Barrier test
						if(!isSolid(x, y + barrierHeight, z + Math.signum(energyZ) * (1f + horizontalMargin))) {
							e.autoJumpHelperEventHandler.run(gameEngine, barrierHeight);
							e.lastAutojump = System.nanoTime();
							break;
						}
					}
				}
			}
		}
		
		if(energyX < 0f) {
			//walking west
			x -= e.horizontalMargin;
			targetX = x + energyX;
			while(x > targetX) {
				x -= 1d;
				if(isSolidX(x, y, z, horizontalMargin, e.height)) {
					e.physicEngineEvents.add(new PhysicEngineEvent(PhysicEngineEvent.TYPE_HORZONTAL_COLLISION));
					x = Math.floor(x + 1d);
					if(e.receivePhysicalDamageEventHandler != null) {
						e.receivePhysicalDamageEventHandler.run(gameEngine, Math.abs(energyY * 0.125d), true);
					}
					energyX = 0f;
					break;
				} else {
					x = Math.max(targetX, x); //clamp
				}
			}
			x += e.horizontalMargin;
		} else if(energyX > 0f) {
			//walking east
			x += e.horizontalMargin;
			targetX = x + energyX;
			while(x < targetX) {
				x += 1d;
				if(isSolidX(x, y, z, horizontalMargin, e.height)) {
					e.physicEngineEvents.add(new PhysicEngineEvent(PhysicEngineEvent.TYPE_HORZONTAL_COLLISION));
					x = Math.ceil(x - 1d);
					if(e.receivePhysicalDamageEventHandler != null) {
						e.receivePhysicalDamageEventHandler.run(gameEngine, Math.abs(energyY * 0.125d), true);
					}
					energyX = 0f;
					break;
				} else {
					x = Math.min(targetX, x); //clamp
				}
			}
			x -= e.horizontalMargin;
		}
		
		if(energyZ < 0f) {
			//north
			z -= e.horizontalMargin;
			targetZ = z + energyZ;
			while(z > targetZ) {
				z -= 1d;
				if(isSolidZ(x, y, z, horizontalMargin, e.height)) {
					e.physicEngineEvents.add(new PhysicEngineEvent(PhysicEngineEvent.TYPE_HORZONTAL_COLLISION));
					z = Math.floor(z + 1d);
					if(e.receivePhysicalDamageEventHandler != null) {
						e.receivePhysicalDamageEventHandler.run(gameEngine, Math.abs(energyY * 0.125d), true);
					}
					energyZ = 0f;
					break;
				} else {
					z = Math.max(targetZ, z); //clamp
				}
			}
			z += e.horizontalMargin;
		} else if(energyZ > 0f) {
			//south
			z += e.horizontalMargin;
			targetZ = z + energyZ;
			while(z < targetZ) {
				z += 1d;
				if(isSolidZ(x, y, z, horizontalMargin, e.height)) {
					e.physicEngineEvents.add(new PhysicEngineEvent(PhysicEngineEvent.TYPE_HORZONTAL_COLLISION));
					z = Math.ceil(z - 1d);
					if(e.receivePhysicalDamageEventHandler != null) {
						e.receivePhysicalDamageEventHandler.run(gameEngine, Math.abs(energyY * 0.125d), true);
					}
					energyZ = 0f;
					break;
				} else {
					z = Math.min(targetZ, z); //clamp
				}
			}
			z -= e.horizontalMargin;
		}
		
		//Horizontal friction
		energyX *= frictionFactor;
		energyZ *= frictionFactor;
		
		//Threshold: snap tiny energies to 0
		energyX = (Math.abs(energyX) < 0.0001d ? 0d : energyX);
		energyY = (Math.abs(energyY) < 0.0001d ? 0d : energyY);
		energyZ = (Math.abs(energyZ) < 0.0001d ? 0d : energyZ);
		
		//store values back into entity
		e.x = (float) (x * 0.125d); e.y = (float) (y * 0.125d); e.z = (float) (z * 0.125d); 
		e.energyX = (float) (energyX * 0.125d); e.energyY = (float) (energyY * 0.125d); e.energyZ = (float) (energyZ * 0.125d); 
		// Being inside a partially solid block (movement factor below 1) always counts as not in
		// the air.
		e.isInAir = (e.physicalMovementFactor < 1f ? false : isInAir);
	}
	
	/**
	 * True when the footprint corners at y or either side column up to height is solid.
	 */
	boolean isPositionOverallSolid(double x, double y, double z, float horizontalMargin, int height) {
		return isSolidY(x, y, z, horizontalMargin) || isSolidX(x, y, z, horizontalMargin, height) || isSolidZ(x, y, z, horizontalMargin, height);
	}
	
	/**
	 * Tests the four corners of the footprint, at x and z plus or minus the margin, at a single
	 * height.
	 */
	boolean isSolidY(double x, double y, double z, float horizontalMargin) {
		return isSolid(x + horizontalMargin, y, z + horizontalMargin) || 
				isSolid(x + horizontalMargin, y, z - horizontalMargin) || 
				isSolid(x - horizontalMargin, y, z + horizontalMargin) || 
				isSolid(x - horizontalMargin, y, z - horizontalMargin);
	}
	
	/**
	 * Samples height + 1 levels; the bottom is raised and the top lowered by 0.01. With height 12
	 * that gives y + 0.01, y + 1 to y + 11, and y + 11.99, each at z plus and minus the margin.
	 */
	public boolean isSolidX(double x, double y, double z, float horizontalMargin, int height) {
		for(index = 0; index <= height; index++) {
			//Add a small value so the player/entity will never be at .000f when calling isSolid()
			heightAddition = index;
			if(index == 0) heightAddition += 0.01d;
			else if(index == height) heightAddition -= 0.01d;
			
			sampleY = heightAddition + y;
			if(	isSolid(x, sampleY, z + horizontalMargin) || 
				isSolid(x, sampleY, z - horizontalMargin)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same sampling as isSolidX, with the two points at x plus and minus the margin.
	 */
	boolean isSolidZ(double x, double y, double z, float horizontalMargin, int height) {
		for(index = 0; index <= height; index++) {
			//Add a small value so the player/entity will never be at .000f when calling isSolid()
			heightAddition = index;
			if(index == 0) heightAddition += 0.01d;
			else if(index == height) heightAddition -= 0.01d;
			
			sampleY = heightAddition + y;
			if(	isSolid(x + horizontalMargin, sampleY, z) ||
				isSolid(x - horizontalMargin, sampleY, z)) {
				return true;
			}
		}
		
		return false;
	}
	
	float getPhysicalSolidFactor(double x, double y, double z, int level) {
		node = gameEngine.worldManager.staticDataManager.getNode(x, y, z, level);
		// A missing node or an unknown block counts as fully solid (1), so movement into such
		// space is blocked.
		if(node == null) return 1f;
		
		block = gameEngine.blockManager.blockMap.get(node.value);
		if(block == null) return 1f;
		else return block.physicalSolidFactor;
	}
	
	public boolean isSolid(double x, double y, double z) {
		if(clippingDisabled) return false;
		// Only an exact factor of 1 blocks; partial factors are passed through and slow movement
		// through physicalMovementFactor instead.
		return getPhysicalSolidFactor(x, y, z, 3) == 1f;
	}
}
