/*
 * Records one collision kind found by PhysicEngine.perform, stamped with System.nanoTime() at
 * creation and added to the object's event list.
 */
package com.dalvenia.blockworld.game.datastructures.physicengine;

public class PhysicEngineEvent {
	public static final int TYPE_HORZONTAL_COLLISION = 0;
	public static final int TYPE_VERTICAL_UP_COLLISION = 1;
	public static final int TYPE_VERTICAL_DOWN_COLLISION = 2;
	public final int type;
	public final long timestamp;
	
	public PhysicEngineEvent(int type) {
		this.timestamp = System.nanoTime();
		this.type = type;
	}
}
