package com.dalvenia.blockworld.synchronizer;

import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

import java.util.ArrayList;

/**
 * Input handed from the UI thread (Main, TouchController, SensorController) to the game thread
 * (InputEventReceiver, PersistenceManager). Every access holds this object's lock.
 */
public class EventDataSynchronizer {
	/**
	 * TouchController appends here in delivery order, so for each pointer id a down comes before
	 * its moves and its up.
	 */
	public ArrayList<PointerEvent> pointerEvents = new ArrayList<PointerEvent>();

	/** Set by Main on a forced quit; PersistenceManager clears it once the game is saved. */
	public boolean saveBeforeClose = false;
	public boolean applicationActive = false;

	/** View size in pixels; the defaults match UserControlManager until the first touch reports the real size. */
	public float viewWidth = 800f;
	public float viewHeight = 480f;

	/** Rotation in radians summed since the game last read (and reset) them. */
	public float sensorGyroX = 0;
	public float sensorGyroY = 0;
	public float sensorGyroZ = 0;

	/** Latest orientation angles in degrees. */
	public float sensorOrientationYaw = 0;
	public float sensorOrientationPitch = 0;
	public float sensorOrientationRoll = 0;
}
