/*
 * Mutable state that PhysicEngine.perform reads and writes for one object: position and energy in
 * world units, size, player flag, optional handlers, and collision events that perform clears and
 * refills each step.
 */
package com.dalvenia.blockworld.game.datastructures.physicengine;

import java.util.ArrayList;

public class PhysicalSimulatableObject {
	public float x = 0f, y = 0f, z = 0f, energyX = 0f, energyY = 0f, energyZ = 0f, physicalMovementFactor = 1f;
	public long lastAutojump = 0l;
	public boolean isPlayer = false;
	public boolean isInAir = true;
	public boolean autoJumpHelper = false;
	public AutoJumpHelperEventHandler autoJumpHelperEventHandler = null;
	public ReceivePhysicalDamageEventHandler receivePhysicalDamageEventHandler = null;
	public float horizontalMargin = 0f;
	/**
	 * Body height in engine units (eighths of a world unit), used for upward sweeps and
	 * side-column samples.
	 */
	public int height = 0;
	public final ArrayList<PhysicEngineEvent> physicEngineEvents = new ArrayList<PhysicEngineEvent>();
}
