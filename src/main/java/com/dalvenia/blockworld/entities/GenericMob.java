package com.dalvenia.blockworld.entities;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.formulas.HealthFormulas;
import com.dalvenia.blockworld.game.datastructures.physicengine.PhysicalSimulatableObject;
import com.dalvenia.blockworld.rendering.datastructures.MobRepresentation;

/**
 * A living entity that the physic engine moves. Subclasses set level and maxHealthFactor in their
 * constructors; health and maxHealth follow on the first processRecover.
 */
public abstract class GenericMob extends PhysicalSimulatableObject {
	/** kind of mob, key of the kill statistic */
	public int id;
	public int level = 1;
	public String name;
	public float health, maxHealth;
	public float maxHealthFactor = 1f;
	public float damage;
	public float speed;
	public int xp;
	/** texture selector of the MobRenderer */
	public int style;
	public float yaw;
	public double distanceToPlayer;

	public abstract void process(GameEngine gameEngine);

	public abstract void getAttacked(GameEngine gameEngine, float damage);

	public abstract MobRepresentation getRepresentation();

	/**
	 * Called every step after process and physics. The first call fills health up to the maximum
	 * of the level; after that health regenerates slowly (0.02% of the maximum per step).
	 */
	public void processRecover(GameEngine gameEngine) {
		// A maxHealth of 0 marks "not yet set". It is computed only once, so a later change to
		// level or maxHealthFactor does not change it. Example: level 5 with factor 1.2 gives (100
		// + 80) * 1.2 = 216.
		if (maxHealth == 0) {
			maxHealth = HealthFormulas.getMaximumHealth(level) * maxHealthFactor;
			health = maxHealth;
		}
		// Runs on the first call too, but the cap on the next line keeps health at the maximum. At
		// 216 maximum health, each step adds about 0.043.
		health += 0.0002f * maxHealth;
		health = Math.min(health, maxHealth);
	}
}
