/*
 * Keeps the world's active particles and runs them a few at a time across calls. perform() walks
 * loadedParticles from a saved index and stops once its 5 ms budget is spent, then continues from
 * there on the next call. add() and remove() only queue requests. The queues are applied once a
 * full pass has finished, so loadedParticles never changes in the middle of a pass.
 */
package com.dalvenia.blockworld.game.datastructures.particlesystem;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Logs;

import java.util.ArrayList;

public class ParticleManager {
	
	public static final int TYPE_WATERMOVER = 0;
	public static final int TYPE_GENERICBLOCKREMOVER = 1;
	public static final int TYPE_TREELEAVESCLEANUP = 2;
	public static final int TYPE_TREELEAVESCLEANUPREMOVER = 3;

	final GameEngine gameEngine;

	/**
	 * Particles in the order they are processed; changed only at the end of a full pass in
	 * perform().
	 */
	final ArrayList<UnifiedParticle> loadedParticles = new ArrayList<UnifiedParticle>();
	
	/**
	 * Removals queued by remove() and removeAll(); applied and cleared once a pass completes.
	 */
	final ArrayList<UnifiedParticle> candidatesForDeleting = new ArrayList<UnifiedParticle>();
	final ArrayList<UnifiedParticle> candidatesForAdding = new ArrayList<UnifiedParticle>();
	
	/**
	 * Resume point for the next perform() call; reset to 0 only after the last particle has been
	 * processed.
	 */
	int currentlyProcessedIndex = 0;
	
	public ParticleManager(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}
	
	public void perform() {
		final long timeStart = System.nanoTime();
		while (currentlyProcessedIndex < loadedParticles.size()) {
			Logs.v("tester", "PROCESSING PARTICLE " + currentlyProcessedIndex);
			loadedParticles.get(currentlyProcessedIndex).process(gameEngine);
			currentlyProcessedIndex++;
			// The check comes after a particle is processed, so each call handles at least one
			// particle when the list is not empty, even if the budget is already used up.
			if (System.nanoTime() - timeStart > 5000000)
				break;
		}
		// Also true at once for an empty list (0 == 0), so queued changes are applied without any
		// processing. Removal runs before addition, so a particle queued for both is removed and
		// then added again.
		if (currentlyProcessedIndex == loadedParticles.size()) {
			currentlyProcessedIndex = 0;
			for (UnifiedParticle particle: candidatesForDeleting) {
				loadedParticles.remove(particle);
			}
			candidatesForDeleting.clear();
			for (UnifiedParticle particle: candidatesForAdding) {
				loadedParticles.add(particle);
			}
			candidatesForAdding.clear();
		}
	}
	
	/**
	 * Only loadedParticles is searched, so particles still waiting in candidatesForAdding are not
	 * found until the current pass ends. A null type matches any type at the position.
	 */
	public boolean isParticle(Coordinate position, Integer type) {
		for (UnifiedParticle curParticle: loadedParticles)
			if (curParticle.position.equals(position))
				if (type == null || type == curParticle.type)
					return true;

		return false;
	}

	/**
	 * Iterating loadedParticles while calling remove() is fine because remove() only appends to
	 * candidatesForDeleting.
	 */
	public void removeAll(Coordinate position, Integer type) {
		for (UnifiedParticle curParticle: loadedParticles)
			if (curParticle.position.equals(position))
				if (type == null || type == curParticle.type)
					remove(curParticle);
	}

	public void add(UnifiedParticle particle) {
		candidatesForAdding.add(particle);
	}

	public void remove(UnifiedParticle particle) {
		candidatesForDeleting.add(particle);
	}

}
