package com.dalvenia.blockworld.synchronizer;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * Turns touches on the game view into PointerEvents for the game thread: action 2 = down,
 * 3 = moved, 1 = up, in view pixels (origin top-left). It also reports the view size.
 * Keys are posted by Main.onKeyDown/onKeyUp, so onKey leaves them alone.
 */
public class TouchController implements OnTouchListener, OnKeyListener {
	final Main activity;
	final EventDataSynchronizer eventDataSynchronizer;

	public TouchController(Main activity, EventDataSynchronizer eventDataSynchronizer) {
		this.activity = activity;
		this.eventDataSynchronizer = eventDataSynchronizer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (eventDataSynchronizer) {
			// A view not yet laid out reports 0; keep the last known size rather than storing 0.
			if (v.getWidth() > 0 && v.getHeight() > 0) {
				eventDataSynchronizer.viewWidth = v.getWidth();
				eventDataSynchronizer.viewHeight = v.getHeight();
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the pointer at getActionIndex went down; the pointers already down are
				// reported by ACTION_MOVE.
				post(event, event.getActionIndex(), 2);
				break;
			case MotionEvent.ACTION_MOVE:
				// A move event carries every pointer still down, so each one is posted as moved.
				for (int i = 0; i < event.getPointerCount(); i++) {
					post(event, i, 3);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				post(event, event.getActionIndex(), 1);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel brings no up events, so every pointer is posted as up here and none
				// stays held down.
				for (int i = 0; i < event.getPointerCount(); i++) {
					post(event, i, 1);
				}
				break;
			}
		}
		return true;
	}

	void post(MotionEvent event, int index, int action) {
		eventDataSynchronizer.pointerEvents.add(new PointerEvent(event.getPointerId(index), action, event.getX(index), event.getY(index)));
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// false leaves the key unconsumed, so it goes on to Main.onKeyDown/onKeyUp.
		return false;
	}
}
