/*
 * Models the player: look direction, what the player is aiming at, health and mana, and experience
 * with level caps. Each physics handler set up by the constructor feeds back into the player;
 * landing damage goes through getAttacked. calculateLookAtVector turns pitch and yaw into the
 * lookAt fields. calculateSelectedObject then picks either a nearby mob or a block along that ray.
 * processRecover turns health below 1 into a death and respawn and regenerates health and mana.
 * The receiveXp methods add experience, apply the level caps and refresh level-derived maximums
 * through updatePlayerParameters.
 */
package com.dalvenia.blockworld.game.datastructures.player;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericBlock;
import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.game.datastructures.formulas.HealthFormulas;
import com.dalvenia.blockworld.game.datastructures.formulas.XpFormulas;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.physicengine.AutoJumpHelperEventHandler;
import com.dalvenia.blockworld.game.datastructures.physicengine.PhysicalSimulatableObject;
import com.dalvenia.blockworld.game.datastructures.physicengine.ReceivePhysicalDamageEventHandler;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Vector3d;

public class Player extends PhysicalSimulatableObject {
	/**
	 * Levels at or above these limits are never kept: receiveXp clamps xp below them, so the
	 * messages report limit minus one as the reachable maximum.
	 */
	static final int freeVersionLevelLimit = 10;
	static final int fullVersionLevelLimit = 21;
	
	static final float rangeOfWeapon = 4;
	double angle;
	GenericBlock block;
	boolean collusion;
	boolean cubeSelected;
	
	GameEngine gameEngine;
	float diffScaleFactor;
	double distance;
	boolean hasNeighbors;
	double nearestMobAngle;
	OctNode node;
	float playerSelectionDistance;
	
	int selLevelDiff;
	float selectedCubeX, selectedCubeY, selectedCubeZ;
	int selectedItemType;
	double stepDistance;
	
	
	int targetLevel;
	boolean waterIsTranslucent;
	public SelectedObject selectedObject = null; // Objekt im direkten Sichtfeld des Spielers
	public GenericMob selectedMob = null; // Ausgewähltes Monster
	public float processStatus = 0; // 0 .. 1.0
	public long lastAction = 0;
	public float yaw = 0; // Betrachtungsrichtung auf der x z Ebene
	public float pitch = 0; // Betrachtungsrichtung auf der y z Ebene
	
	
	public double lookAtX = 1;
	public double lookAtY = 0;
	public double lookAtZ = 0;
	
	public float spawnX = 0;
	public float spawnY = 0;
	public float spawnZ = 0;
	
	public int level = 1;
	public int xp = 0;
	public float health = 100;
	public float maxHealth = 100;
	
	public float mana = 30;
	public float maxMana = 30;
	public Float computedPitch = null; // Pitch/Yaw, für die die lookAt Werte zuletzt berechnet wurden
	public Float computedYaw = null;
	private Coordinate playerChunkCoordinate = new Coordinate(0, 0, 0);
	
	Vector3d calcSelObjLookAtVector = new Vector3d(lookAtX, lookAtY, lookAtZ);
	Vector3d vecToMob = new Vector3d(0, 0, 0);
	/**
	 * System.nanoTime of the last mob selection or received hit; calculateSelectedObject refuses
	 * block selection for 2.5 s after it.
	 */
	long lastFightInvolvation = 0;
	long lastLevelLimitNotificationShown = 0;
	public int playerImage = R.drawable.person_standing;
	public long playerLastRunStart = 0;
	public long playerLastActionStart = 0;
	
	
	
	
	/**
	 * horizontalMargin, height and autoJumpHelper are inherited physics settings; the two handlers
	 * below are called back by the engine with this GameEngine.
	 */
	public Player(GameEngine pEngine) {
		gameEngine = pEngine;
		isPlayer = true;
		horizontalMargin = 2;
		height = 16;
		autoJumpHelper = true;
		
		autoJumpHelperEventHandler = new AutoJumpHelperEventHandler() {
			@Override
			public void run(GameEngine gameEngine, float barrierHeight) {
				// Upward energy scales with the obstacle but never drops below 0.80; barrierHeight
				// 2 gives max(0.6, 0.80) = 0.80, while 4 gives 1.2.
				gameEngine.physicEngine.energyY = Math.max(barrierHeight * 0.3f, 0.80f);
			}
		};
		
		receivePhysicalDamageEventHandler = new ReceivePhysicalDamageEventHandler() {
			@Override
			public void run(GameEngine gameEngine, double energy, boolean horizontal) {
				// Energy up to 0.5 is harmless. Above it the damage grows exponentially but is
				// capped at 90% of current health, so this path alone never takes health to zero.
				// Example with maxHealth 100 and health 100: energy 1.0 gives pow(10, 2) = 100,
				// limited to 90; energy 0.75 gives pow(10, 1.5) ≈ 31.6.
				if(energy > 0.5) {
					float dmg = (float)Math.min(health * 0.9, Math.pow(maxHealth * 0.1, 1 + (energy - 0.5) * 2));
					getAttacked(dmg);
				}
			}
		};
	}

	/** Chunk in dem der Player sich gerade befindet. **/
	public Coordinate getPlayerChunkCoordinate() {
		// The same Coordinate instance is overwritten and returned on every call, so a caller
		// keeping it sees later updates.
		playerChunkCoordinate.x = (int)Math.floor(x);
		playerChunkCoordinate.y = (int)Math.floor(y);
		playerChunkCoordinate.z = (int)Math.floor(z);
		playerChunkCoordinate.level = 0;
		playerChunkCoordinate.normalizeTo(-4);
		
		return playerChunkCoordinate;
	}
	
	
	/** Berechnet den Vektor in sichtrichtung. **/
	public void calculateLookAtVector() {
		// Nur neu berechnen, wenn sich pitch oder yaw verändert hat
		if(computedPitch == null || computedYaw == null || !computedPitch.equals(pitch) || !computedYaw.equals(yaw)) {
			// Starts from the base direction (0, 0, -1), rotates about the x axis by -pitch, then
			// about the vertical axis by yaw. Example: pitch 0, yaw 90 gives (1, 0, 0); pitch 90,
			// yaw 0 gives (0, 1, 0).
			lookAtX = 0;
			lookAtY = 0;
			lookAtZ = -1;
			
			
			
			// Rotierung um die Player Hoch/Tief Achse
			float angle = (float) Math.toRadians(-pitch);
			double oldLookAtVectorY = lookAtY;
			double oldLookAtVectorZ = lookAtZ;
			
			lookAtY = (   Math.cos(angle) * oldLookAtVectorY + Math.sin(angle) * oldLookAtVectorZ);
			lookAtZ = ( - oldLookAtVectorY * Math.sin(angle) + Math.cos(angle) * oldLookAtVectorZ);
			
			// Neu normalisieren
			double vectorWeight = Math.sqrt(Math.pow(lookAtX, 2) + Math.pow(lookAtY, 2) + Math.pow(lookAtZ, 2));
			lookAtX /= vectorWeight;
			lookAtY /= vectorWeight;
			lookAtZ /= vectorWeight;
			
			
			// Jetzt Rotierung um die Hochachse (yaw)
			angle = (float) Math.toRadians(yaw);
			double oldLookAtVectorX = lookAtX;
			oldLookAtVectorZ = lookAtZ;
			
			lookAtX = (   Math.cos(angle) * oldLookAtVectorX - Math.sin(angle) * oldLookAtVectorZ);
			lookAtZ = ( + Math.sin(angle) * oldLookAtVectorX + Math.cos(angle) * oldLookAtVectorZ);
			
			// Neu normalisieren
			vectorWeight = Math.sqrt(Math.pow(lookAtX, 2) + Math.pow(lookAtY, 2) + Math.pow(lookAtZ, 2));
			lookAtX /= vectorWeight;
			lookAtY /= vectorWeight;
			lookAtZ /= vectorWeight;

			// Stored only after both rotations, so the next call with unchanged pitch and yaw
			// skips the work; the comparison uses Float.equals on boxed values.
			computedPitch = pitch;
			computedYaw = yaw;
		}
	}

	
	
	/** Wenn gerade ein Monster markiert ist, muss das geupdated werden. **/
	public void updateSelectedMobInfo() {
		if(selectedMob != null) {
			// Assumes selectedObject is non-null whenever selectedMob is set, which
			// calculateSelectedObject keeps by assigning both together.
			selectedObject.health = selectedMob.health / selectedMob.maxHealth;
		}
	}

	/** Berechnet ob jetzt ein Block oder ein Mob selektiert ist. **/
	public void calculateSelectedObject(double lookAtX, double lookAtY, double lookAtZ) {
		// The parameters shadow the lookAt fields, so the caller decides which direction is
		// tested.
		selectedMob = null;
		
		if(gameEngine.gameMode == GameEngine.GAMEMODE_ADVENTURE) {
			GenericMob nearestMob = null;
			nearestMobAngle = 180;
			calcSelObjLookAtVector.resetTo(lookAtX, lookAtY, lookAtZ);
			
			for(GenericMob mob : gameEngine.mobManager.mobs) {
				vecToMob.resetTo(mob.x - x, mob.y - y, mob.z - z);
				
				// A mob is a candidate if it is closer than 1.5 in any direction, or closer than 4
				// and inside a cone that narrows with distance. At distance 3 the angle must be
				// under 37 degrees. Of all candidates the one with the smallest angle to the view
				// ray wins.
				if(vecToMob.weight() < 1.5 || (vecToMob.weight() < 4 && Math.toDegrees(vecToMob.angleBetween(calcSelObjLookAtVector)) < (40 - vecToMob.weight()))) {
					angle = Math.toDegrees(vecToMob.angleBetween(calcSelObjLookAtVector));
					
					if(angle < nearestMobAngle) {
						nearestMobAngle = angle;
						nearestMob = mob;
					}
				}
			}
			
			if(nearestMob != null) {
				selectedMob = nearestMob;
				gameEngine.mobManager.hideMobHudInfo = false;
				selectedObject = new SelectedObject(1, nearestMob.x, nearestMob.y, nearestMob.z, 0, nearestMob.name + " LVL " + nearestMob.level, nearestMob.health / nearestMob.maxHealth);
				// Selecting a mob counts as fight involvement and returns early, so mobs take
				// priority over blocks.
				lastFightInvolvation = System.nanoTime();
				return;
			}
		}
		
		
		// Kurz nach einem Kampf wird kein Block selektiert
		if(System.nanoTime() - lastFightInvolvation < 2500000000L) {
			selectedObject = null;
			return;
		}
		
		// The ray starts at eye height, 1.75 above the player position.
		selectedCubeX = x;
		selectedCubeY = y + 1.75f;
		selectedCubeZ = z; 
	
		targetLevel = 3;
		
		selLevelDiff = targetLevel;
		// The position and the item's target range are multiplied by 1 << 3 = 8 into the grid used
		// with level 3. Each step then adds the lookAt vector, so a unit vector advances one
		// eighth of an unscaled unit. A target_range of 5 gives a search length of 40.
		diffScaleFactor = 1 << selLevelDiff;
		selectedCubeX *= diffScaleFactor;
		selectedCubeY *= diffScaleFactor;
		selectedCubeZ *= diffScaleFactor;
		playerSelectionDistance = gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).target_range * diffScaleFactor;
		stepDistance = Math.sqrt(Math.pow(lookAtX, 2) + Math.pow(lookAtY, 2) + Math.pow(lookAtZ, 2));
		distance = 0;
		cubeSelected = false; // Zeigt an ob zur Laufzeit der Suche in einem Block ausgewählt wurde
		
		Coordinate selectionCoordinate = new Coordinate(0, 0, 0);
		waterIsTranslucent = false;
		// Reads the node at the unscaled head position at level 0, unlike the scaled level-3
		// lookups of the ray.
		OctNode blockAtHeadPosition = gameEngine.worldManager.staticDataManager.getNode(gameEngine.player.x, gameEngine.player.y + 1.75f, gameEngine.player.z, 0);
		if(blockAtHeadPosition != null && blockAtHeadPosition.value == 24) {
			waterIsTranslucent = true; // Kopf unter Wasser: Wasserblöcke werden als durchsichtig behandelt
			
		}
		
		
		
		
		selectedItemType = gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).type; 
		// Only item types 1 and 2 trace a ray; for any other type cubeSelected stays false and
		// selectedObject ends up null.
		if(selectedItemType == 1 || selectedItemType == 2) {
			while(distance < playerSelectionDistance) {
				selectedCubeX += lookAtX;
				selectedCubeY += lookAtY;
				selectedCubeZ += lookAtZ;
				distance += stepDistance;
					// A missing node ends the search with nothing selected, even before the range
					// is used up.
					if(isBlockAccessable(selectedCubeX, selectedCubeY, selectedCubeZ, targetLevel)) {
						// Wenn Collusion 
						collusion = isSolid(selectedCubeX, selectedCubeY, selectedCubeZ, targetLevel, waterIsTranslucent);
						if(collusion){
							// Ein bischen zurückspulen wenn es ein Install block ist
							if(selectedItemType == 2) {
								// For type 2 the position is moved back one step, onto the last
								// non-solid cell in front of the hit.
								selectedCubeX -= lookAtX;
								selectedCubeY -= lookAtY;
								selectedCubeZ -= lookAtZ;
							}
							cubeSelected = true;
							break;
						}
					}else{break;}
			}
			
			// Wenn der Zielblock nur selektiert werden kann bzw nur angewählt darf, wenn nachbarblock selektiert ist.
			if(selectedItemType == 2 && cubeSelected) {
				// The six probes are one unit away in the scaled grid; a type 2 selection with no
				// solid neighbour is dropped.
				hasNeighbors = 
						isSolid(selectedCubeX + 1, selectedCubeY, selectedCubeZ, targetLevel, waterIsTranslucent) ||
						isSolid(selectedCubeX - 1, selectedCubeY, selectedCubeZ, targetLevel, waterIsTranslucent) ||
						isSolid(selectedCubeX, selectedCubeY + 1, selectedCubeZ, targetLevel, waterIsTranslucent) ||
						isSolid(selectedCubeX, selectedCubeY - 1, selectedCubeZ, targetLevel, waterIsTranslucent) ||
						isSolid(selectedCubeX, selectedCubeY, selectedCubeZ + 1, targetLevel, waterIsTranslucent) ||
						isSolid(selectedCubeX, selectedCubeY, selectedCubeZ - 1, targetLevel, waterIsTranslucent);

				if(!hasNeighbors){
					cubeSelected = false;
				}
			}
		}
		
		// The coordinate is rounded to the inventory's selected precision before it becomes the
		// selection.
		selectionCoordinate.resetTo(selectedCubeX, selectedCubeY, selectedCubeZ, targetLevel).normalizeTo(gameEngine.inventoryManager.selectedPrecision);
		// Wenn Block ausgewählt ist
		selectedObject = cubeSelected ? new SelectedObject(0, selectionCoordinate.x, selectionCoordinate.y, selectionCoordinate.z, selectionCoordinate.level, null, null) : null;

	}
	
	
	// Fehlender Node oder unbekannter Block zählt als voll fest
	float getPhysicalSolidFactor(float x, float y, float z, int level) {
		// Also overwrites the node and block fields as scratch values. For example, a missing node
		// or a value with no entry in blockMap both give 1.0.
		float factor;

			node = gameEngine.worldManager.staticDataManager.getNode(x, y, z, level);
			if(node == null) {
				factor = 1.0f;
			} else {
				block = gameEngine.blockManager.blockMap.get(node.value);
				factor = block == null ? 1.0f : block.physicalSolidFactor;
			}
		return factor;
	}
	
	boolean isBlockAccessable(float x, float y, float z, int level) {
		return gameEngine.worldManager.staticDataManager.getNode(x, y, z, level) != null;
	}
	
	/**
	 * With the head underwater only a factor of exactly 1.0 counts, otherwise any factor above 0.
	 * A block with factor 0.5 is solid on land but transparent underwater.
	 */
	boolean isSolid(float x, float y, float z, int level, boolean waterIsTranslucent) {
		boolean solid = true;
		if(waterIsTranslucent) {
			if(getPhysicalSolidFactor(x, y, z, level) != 1.0f) {
				solid = false; // Unter Wasser zählen nur voll feste Blöcke
			}
		}else{
			if(!(getPhysicalSolidFactor(x, y, z, level) > 0)) { // Wenn das Objekt mit nix kollidiert.
				solid = false;
			}
		}
		
		return solid;
	}

	
	
	public void getAttacked(float damage) {
		// Builder mode ignores damage completely. Otherwise the hit varies between 80% and 120%,
		// rounded down: damage 10 gives 8 to 11. Health may fall below 1 here; processRecover
		// handles the death on its next call.
		if(gameEngine.gameMode != GameEngine.GAMEMODE_BUILDER) {
			lastFightInvolvation = System.nanoTime();
			
			float hpMinus = (float) Math.floor(0.8f * damage + Math.random() * damage * 0.4f);
			
			health -= hpMinus;
			gameEngine.messageManager.addCombatMessage("-" + ((int) Math.floor(hpMinus)), 3);
			gameEngine.vibrationManager.vibrate(40);
			gameEngine.soundManager.getAttackedSound();
			
		}
	}
	
	public void processRecover() {
		// im creativ mode ist man immer 'unverwundbar'
		if(gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER) {
			// Builder mode keeps health full and sets xp to the value for level 99, before the
			// level cap logic in receiveXp could run.
			health = maxHealth;
			xp = XpFormulas.getXpForLevel(99);
		}
		
		updatePlayerParameters();
		
		// Death: half of the new maximum health, all mobs cleared, position reset to the spawn
		// point and the engine paused for 3 s.
		if(health < 1) {
			health = maxHealth * 0.5f;
			gameEngine.mobManager.clearAllMobs();
			gameEngine.player.x = gameEngine.player.spawnX;
			gameEngine.player.y = gameEngine.player.spawnY;
			gameEngine.player.z = gameEngine.player.spawnZ;
			
			gameEngine.messageManager.setStatusMessage("You died.", 3000);
			gameEngine.messageManager.addNotificationMessage("You died.", R.drawable.hud_message_smileysad);
			
			gameEngine.pauseUntil = System.nanoTime() + 3000000000L;
		}
		
		// Regeneration still runs right after a death reset. With maxHealth 100 and factor 1 it
		// adds 0.05 health per call; mana gains 0.05 per call times its factor.
		health += 0.0005f * maxHealth * gameEngine.buffManager.hpRegenerationFactor; // 0.05% Heilung pro Aufruf
		health = Math.min(health, maxHealth);
		
		mana += 0.05f * gameEngine.buffManager.manaRegenerationFactor;
		mana = Math.min(mana, maxMana);
		
	}
	
	public void receiveXpFromMob(GenericMob killedMob) {
		// Effekt der Level differenz
		int receivedXp = Math.round(killedMob.xp * XpFormulas.getXpGainLevelDifferenceFactor(level, killedMob.level));
		receiveXp(receivedXp, true);
	}
	
	
	public void receiveXp(int receivedXp, boolean notifyXpResult) {
		receiveXp(receivedXp, 500, notifyXpResult);
	}
	
	/**
	 * Fügt dem Spieler XP Punkte hinzu, mit einer Streuung von +- 20%.
	 */
	public int receiveXp(int receivedXp, long combatMessageDelay, boolean notifyXpResult) {
		int gainedXp;
		// Amounts below 1, and the game mode with value 1, return 0 and leave xp unchanged.
		if(receivedXp < 1 || gameEngine.gameMode == 1) return 0;
		
		// Die Streuung von +- 20%
		gainedXp = (int) Math.round((receivedXp * 0.8f + 0.4f * Math.random() * receivedXp) * gameEngine.buffManager.xpReceiveFactor);
		xp += gainedXp;
		
		// The full-version cap is checked first and applies whether or not a licence is present;
		// the lower cap applies only without a full version. Neither capped branch shows the XP
		// gain or a level-up.
		if(XpFormulas.getLevel(xp) >= Player.fullVersionLevelLimit) {
			// Level begrenzen
			xp = XpFormulas.getXpForLevel(Player.fullVersionLevelLimit) - 1;
			
			if(lastLevelLimitNotificationShown < System.nanoTime() - 600000000000L) { // Höchstens alle 10 Minuten anzeigen
				gameEngine.messageManager.addNotificationMessage("Level " + (Player.fullVersionLevelLimit - 1) + " is the maximum that you can reach.", R.drawable.hud_message_smiley);
				gameEngine.messageManager.addNotificationMessage("Future updates will raise the maximum level ...", R.drawable.hud_message_info);
				gameEngine.messageManager.addNotificationMessage("... and will add more content to the game.", R.drawable.hud_message_info);
				
				lastLevelLimitNotificationShown = System.nanoTime();
			}
			
		}
		else if(!LicenceManager.isFullVersion() && XpFormulas.getLevel(xp) >= Player.freeVersionLevelLimit) {
			// Level begrenzen
			xp = XpFormulas.getXpForLevel(Player.freeVersionLevelLimit) - 1;
			
			if(lastLevelLimitNotificationShown < System.nanoTime() - 600000000000L) { // Höchstens alle 10 Minuten anzeigen
				gameEngine.messageManager.addNotificationMessage("BlockWorld LITE is limited to level " + (Player.freeVersionLevelLimit - 1) + ".", R.drawable.hud_message_smileysad);
				gameEngine.messageManager.addNotificationMessage("Get the full version to increase you level!", R.drawable.hud_message_smiley);
				
				lastLevelLimitNotificationShown = System.nanoTime();
			}
		} else {
			if(notifyXpResult) {
				gameEngine.messageManager.addCombatMessage("+" + gainedXp + " XP", 4, 1.2f, combatMessageDelay);
			}
			
			// Compares against the stored level, so the message uses level + 1 before
			// updatePlayerParameters raises level. Health is then refilled to the new maxHealth.
			if(XpFormulas.getLevel(xp) > level) {
				gameEngine.messageManager.addCombatMessage("Level up!", 4, 2f, 800);
				gameEngine.messageManager.addNotificationMessage("Level up!", R.drawable.hud_message_upgrade);
				gameEngine.messageManager.addNotificationMessage("You are now level " + (level + 1), R.drawable.hud_message_upgrade);
				//  schon den neuen wert verwenden
				updatePlayerParameters();
				health = maxHealth;
			}
		}
		
		
		
		// Returns the scattered amount even when a cap has just lowered xp.
		return gainedXp;
	}
	
	public void updatePlayerParameters() {
		// level and both maximums are derived from xp alone; current health and mana are not
		// changed here.
		level = XpFormulas.getLevel(xp);
		maxHealth = HealthFormulas.getMaximumHealth(level);
		maxMana = HealthFormulas.getMaximumMana(level);
	}

	public void setSpawnPoint() {
		spawnX = x;
		spawnY = y;
		spawnZ = z;
	}

}
