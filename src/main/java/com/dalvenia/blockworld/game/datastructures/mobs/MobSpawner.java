/*
 * Keeps the mob population around the player at a configured size. Each call reads the amount
 * settings, randomly culls any excess, drops mobs beyond spawnRange or in chunks not yet loaded,
 * and then makes a few random attempts to place new monsters. The kind of monster is chosen from
 * the blocks at and above a random cell and from a level near the player's. Harmful kinds are
 * filtered by configuration, game mode and distance. Chunk membership comes from normalizing world
 * coordinates with normalizeTo(-4).
 */
package com.dalvenia.blockworld.game.datastructures.mobs;

import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.entities.monster.AdultRamMonster;
import com.dalvenia.blockworld.entities.monster.AdultSheepMonster;
import com.dalvenia.blockworld.entities.monster.AngryFrogsterMonster;
import com.dalvenia.blockworld.entities.monster.BlueWolfMonster;
import com.dalvenia.blockworld.entities.monster.FriendlyFrogsterMonster;
import com.dalvenia.blockworld.entities.monster.GreyWolfMonster;
import com.dalvenia.blockworld.entities.monster.RedWolfMonster;
import com.dalvenia.blockworld.entities.monster.YoungRamMonster;
import com.dalvenia.blockworld.entities.monster.YoungSheepMonster;
import com.dalvenia.blockworld.entities.monster.ZuselMonster;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Logs;
import com.dalvenia.blockworld.utils.Vector3d;

import java.util.ArrayList;

public class MobSpawner {
	final GameEngine gameEngine;
	OctNode node;
	Vector3d toPlayerVec=new Vector3d(0,0,0);
	/**
	 * Collects mobs to drop so that the mob list is not changed while it is iterated.
	 */
	final ArrayList<GenericMob> trash=new ArrayList<GenericMob>();
	int numOfTries;
	/**
	 * Because the check is numOfTries++ > maxNumOfTries, each call makes at most four spawn
	 * attempts (tries 0 to 3), whether or not they succeed.
	 */
	int maxNumOfTries=3;
	float spawnRange=25;
	Coordinate chunkCoordinate=new Coordinate(0,0,0);
	Coordinate numOfMobsInChunkCoordinate=new Coordinate(0,0,0);
	int mobsPerChunkLimit;
	int monsterAmount;
	float mobAmountFactor;
	boolean allowHarmfullMonsters;
	int numberOfMobsInChunk;

	public MobSpawner(final GameEngine gameEngine) {
		this.gameEngine=gameEngine;
	}
	
	public void performSpawning() {
		mobAmountFactor=gameEngine.configurationManager.getFloat("game_monsteramount",MobManager.DEFAULT_MONSTER_AMOUNT);
		// With the default factor 1 the target is 10 mobs with 1 per chunk; a factor of 2.5 gives
		// 25 and 3. The per-chunk limit is at least 1, but a factor of 0 makes the target 0, so
		// every mob is culled.
		monsterAmount=Math.round(10*mobAmountFactor);
		mobsPerChunkLimit=Math.max(1,Math.round(1*mobAmountFactor));
		allowHarmfullMonsters=gameEngine.configurationManager.getInteger("game_monstertypes",MobManager.DEFAULT_MONSTERTYPE).intValue()==MobManager.MONSTERTYPES_ALL;
		// Builder mode overrides the configuration and forbids harmful monsters.
		if (gameEngine.gameMode==GameEngine.GAMEMODE_BUILDER) {
			allowHarmfullMonsters=false;
		}
		while(gameEngine.mobManager.mobs.size()>monsterAmount) {
			// Removes a random index in [0, size) until the target size is reached.
			gameEngine.mobManager.mobs.remove((int)Math.floor(gameEngine.mobManager.mobs.size()*Math.random()));
		}
		for (final GenericMob mob:gameEngine.mobManager.mobs) {
			chunkCoordinate.resetTo(mob.x,mob.y,mob.z,0).normalizeTo(-4); //Converts the world coordinate into a chunk coordinate
			toPlayerVec.resetTo(gameEngine.player.x-mob.x,gameEngine.player.y-mob.y,gameEngine.player.z-mob.z);
			// Mobs whose vector to the player weighs more than spawnRange (25) are dropped.
			if (toPlayerVec.weight()>spawnRange) {
				//Mob too far away from player, remove it:
				trash.add(mob);
			} else if (gameEngine.worldManager.staticDataManager.getChunkStatus(chunkCoordinate)<StaticDataManager.STATUS_LOADED) {
				Logs.v("bwg","REMOVED MOB BECAUSE OF CHUNK UNLOAD");
				//Mob not in a loaded chunk, remove it:
				trash.add(mob);
			}
		}
		for (final GenericMob mob:trash) {
			gameEngine.mobManager.mobs.remove(mob);
		}
		trash.clear();
		numOfTries=0;
		while (gameEngine.mobManager.mobs.size()<monsterAmount) { //Mobs sum too low, add new mobs.
			if (numOfTries++>maxNumOfTries) break; //prevent infinite loop if spawning not possible.
			// Each coordinate is the player's plus a uniform offset in [-25, 25), rounded to a
			// whole block, so the candidate lies in a 50-unit cube around the player.
			float x=Math.round(gameEngine.player.x-spawnRange+Math.random()*2*spawnRange);
			float y=Math.round(gameEngine.player.y-spawnRange+Math.random()*2*spawnRange);
			float z=Math.round(gameEngine.player.z-spawnRange+Math.random()*2*spawnRange);
			chunkCoordinate.resetTo(x,y,z,0).normalizeTo(-4); //Converts the world coordinate into a chunk coordinate
			// A full chunk skips this attempt, but the attempt still counts toward the try limit.
			if (getNumberOfMobsInChunk(chunkCoordinate)<mobsPerChunkLimit) {
				final double distToPlayer=Math.sqrt(Math.pow(x-gameEngine.player.x,2)+Math.pow(y-gameEngine.player.y,2)+Math.pow(z-gameEngine.player.z,2));
				// The level is the player's level minus 1 plus a random value in [0, 3), floored
				// and at least 1, so a level-5 player gets 4, 5 or 6.
				int monsterLevel=Math.max(1,(int)Math.floor((gameEngine.player.level-1)+3*Math.random()));
				GenericMonster monster=null;
				// The half-block shift on x and z centres the mob in its cell; y is raised by 1.25
				// only after both lookups, which read the cell itself and the one above it.
				x=x+0.5f;
				z=z+0.5f;
				final int topBlock=getBlockValue(x,y+1f,z,0);
				final int groundBlock=getBlockValue(x,y,z,0);
				y=y+1.25f;
				// Spawning needs value 0 above and a ground value of 1, 3 or 2; any other pair,
				// including -1 for a missing node, leaves monster null.
				if (topBlock==0 && groundBlock==1) {
				    // Levels 1–2: about 20% young rams and otherwise young sheep.
				    if (monsterLevel<=2) {
					final double value=Math.random();
					if (value<=0.20d) {
					    monster=new YoungRamMonster(x,y,z,monsterLevel);
					} else if (value<=1) { 
					    monster=new YoungSheepMonster(x,y,z,monsterLevel);
					}
				    } else if (monsterLevel<=5) {
					final double value=Math.random();
					if (value<=0.20d) {
					    monster=new AdultRamMonster(x,y,z,monsterLevel);
					} else if (value<=0.30d) {
					    monster=new BlueWolfMonster(x,y,z,monsterLevel);
					} else { 
					    monster=new AdultSheepMonster(x,y,z,monsterLevel);
					}
				    } else if (monsterLevel<=10) {
					final double value=Math.random();
					if (value<=0.20d) {
					    monster=new AdultRamMonster(x,y,z,monsterLevel);
					} else if (value<=0.25d) {
					    monster=new BlueWolfMonster(x,y,z,monsterLevel);
					} else if (value<=0.30d) {
					    monster=new GreyWolfMonster(x,y,z,monsterLevel);
					} else if (value<=0.35d) {
					    monster=new RedWolfMonster(x,y,z,monsterLevel);
					} else { 
					    monster=new AdultSheepMonster(x,y,z,monsterLevel);
					}
				    } else { //Level>10
					final double value=Math.random();
					if (value<=0.20d) {
					    monster=new AdultRamMonster(x,y,z,monsterLevel);
					} else if (value<=0.30d) {
					    monster=new BlueWolfMonster(x,y,z,monsterLevel);
					} else if (value<=0.40d) {
					    monster=new GreyWolfMonster(x,y,z,monsterLevel);
					} else if (value<=0.50d) {
					    monster=new RedWolfMonster(x,y,z,monsterLevel);
					} else { 
					    monster=new AdultSheepMonster(x,y,z,monsterLevel);
					}
				    }
				} else if (topBlock==0 && groundBlock==3) {
				    // On ground value 3 only levels above 2 spawn: 65% friendly and 35% angry
				    // frogsters.
				    if (monsterLevel>2) {
					if (Math.random()<=0.65) {
					    monster=new FriendlyFrogsterMonster(x,y,z,monsterLevel);
					} else {
					    monster=new AngryFrogsterMonster(x,y,z,monsterLevel);
					}
				    }
				} else if (topBlock==0 && groundBlock==2) {
				    // On ground value 2 every attempt yields a ZuselMonster, since monsterLevel is
				    // at least 1.
				    if (monsterLevel>=1) {
					if (Math.random()<=1.00) {
					    monster=new ZuselMonster(x,y,z,monsterLevel);
					}
				    }
				}
				// The monster is built before this check so that its mentality can be read.
				if (!allowHarmfullMonsters && monster!=null && (monster.mentality==GenericMonster.MENTALITY_AGGRESSIVE || monster.mentality==GenericMonster.MENTALITY_PASSIVE_AGGRESSIVE)) {
					monster=null; //Since harmfull monsters are not allowed, remove them from the list.
				}
				// In builder mode any remaining monster is made passive, so the distance rule
				// below never rejects it.
				if (monster!=null && gameEngine.gameMode==GameEngine.GAMEMODE_BUILDER) {
					monster.mentality=GenericMonster.MENTALITY_PASSIVE;
				}
				//Harmful mobs are only added if they spawn outside 1.2 times their action radius:
				if (monster!=null && (distToPlayer>1.2f*monster.actionRadius ||  (monster.mentality!=GenericMonster.MENTALITY_AGGRESSIVE && monster.mentality!=GenericMonster.MENTALITY_PASSIVE_AGGRESSIVE))) {
					gameEngine.mobManager.mobs.add(monster);
				}
			}
		}
	}
	
	int getNumberOfMobsInChunk(final Coordinate chunkCoordinate) {
		// Converts each mob's position the same way as the caller and compares all three
		// components, so each attempt costs one pass over the mob list.
		numberOfMobsInChunk=0;
		for (final GenericMob mob:gameEngine.mobManager.mobs) {
			numOfMobsInChunkCoordinate.resetTo(mob.x,mob.y,mob.z,0).normalizeTo(-4); //Converts the world coordinate into a chunk coordinate
			if (numOfMobsInChunkCoordinate.x==chunkCoordinate.x && numOfMobsInChunkCoordinate.y==chunkCoordinate.y && numOfMobsInChunkCoordinate.z==chunkCoordinate.z) {
				numberOfMobsInChunk++;
			}
		}
		return numberOfMobsInChunk;
	}
	
	int getBlockValue(final float worldx,final float worldy,final float worldz,final int partitionDepth) {
		node=gameEngine.worldManager.staticDataManager.getNode(worldx,worldy,worldz,partitionDepth);
		// Returns the raw node value at the given depth, or -1 when no node exists there.
		if (node!=null) {
			return node.value;
		} else {
			return -1;
		}
	}
}
