package com.dalvenia.blockworld.synchronizer.datastructures;

/**
 * One touch or key event. id >= 0 is a touch pointer; id < 0 is a key, -keyCode (the trackball
 * press is -99999, keys carry x = y = -999). action: 1 = up/released, 2 = down/pressed, 3 = moved.
 */
public class PointerEvent {
	/**
	 * For touches this is MotionEvent.getPointerId, which stays the same while that finger is
	 * down.
	 */
	public int id;
	public int action;
	public float x;
	public float y;

	public PointerEvent(int id, int action, float x, float y) {
		this.id = id;
		this.action = action;
		this.x = x;
		this.y = y;
	}
}
