/*
 * Drives the game's controls through a simulated phone and Robolectric sensor shadows. It covers
 * the on-screen stick, the view drag, rebound keys, the trackball, the jump button, the gyroscope,
 * the orientation sensor and the zoom button. Both tests register sensors on the shadow
 * SensorManager before the game starts, so their listener counts and events reach the game. gyro
 * sends two timed gyroscope samples.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.dalvenia.blockworld.game.datastructures.GameOnPhone.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.GameOnPhone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class UserControlManagerTest {
	final PhoneSession phone = new PhoneSession();
	ShadowSensorManager sensors;
	final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
	final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void stickViewKeysTrackballJumpAndSensorsMoveAndTurnThePlayer() {
		// The sensors are added before the start, so the game finds them when it registers its
		// listeners.
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		sensors.addSensor(gyroscope);
		sensors.addSensor(orientation);
		final GameEngine engine = GameOnPhone.start(phone, "adventure1");

		// Holding the stick at 130,250 must carry the player along -z beyond -41.5.
		finger(phone, ACTION_DOWN, 130, 250);
		assertTrue("stick forward walks along -z", phone.waitFor(5000, () -> engine.player.z < -41.5f));
		finger(phone, ACTION_UP, 130, 250);
		// A drag of 200 px right over 600 ms.
		phone.drag(400, 240, 600, 240, 600);
		assertTrue("view drag turns right: " + engine.player.yaw, engine.player.yaw > 20f);
		// The yaw and position are kept here for comparisons below.
		final float yaw = engine.player.yaw, x = engine.player.x, z = engine.player.z;

		GameOnPhone.freeze(phone, engine);
		// move_backward is bound to S and jump to 99999; the trackball press below still makes the
		// player jump.
		engine.userControlManager.setKeycode("move_backward", KeyEvent.KEYCODE_S);
		engine.userControlManager.setKeycode("jump", 99999);
		GameOnPhone.unfreeze(engine);
		// The key events are sent with a null KeyEvent, by code only.
		phone.main.onKeyDown(KeyEvent.KEYCODE_S, null);
		assertTrue("bound key walks back", phone.waitFor(5000, () -> Math.hypot(engine.player.x - x, engine.player.z - z) > 0.5));
		phone.main.onKeyUp(KeyEvent.KEYCODE_S, null);
		phone.main.onTrackballEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), ACTION_DOWN, 0, 0, 0));
		assertTrue("trackball bound to jump", phone.waitFor(3000, () -> engine.player.y > 6.5f));
		phone.main.onTrackballEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), ACTION_UP, 0, 0, 0));
		// The player returns to exactly y 6 after the jump.
		assertTrue(phone.waitFor(3000, () -> engine.player.y == 6f));
		finger(phone, ACTION_DOWN, 620, 400);
		assertTrue("jump button", phone.waitFor(3000, () -> engine.player.y > 6.5f));
		finger(phone, ACTION_UP, 620, 400);

		// Before the settings change, gyroscope samples must leave the yaw unchanged.
		gyro(1000000000L);
		phone.waitMs(300);
		assertEquals("sensors off by default", yaw, engine.player.yaw, 0.01f);
		GameOnPhone.freeze(phone, engine);
		// The gyroscope is chosen for yaw and gravity for pitch, set while the loop is frozen.
		engine.configurationManager.setInteger("control_sensor_yaw", UserControlManager.SENSOR_GYRO_0);
		engine.configurationManager.setInteger("control_sensor_pitch", UserControlManager.SENSOR_GRAVITY_1);
		GameOnPhone.unfreeze(engine);
		phone.waitMs(300);
		// The timestamps follow on from the first samples.
		gyro(2000000000L);
		assertTrue("gyroscope turns", phone.waitFor(3000, () -> engine.player.yaw > yaw + 5f));
		final float pitch = engine.player.pitch;
		// The orientation reading at index 1 rises to 15, and the pitch must rise by more than 10.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 0, 15, 0 }).build());
		assertTrue("tilt turns", phone.waitFor(3000, () -> engine.player.pitch > pitch + 10f));
		// A jump of over 30 degrees is skipped, and the next reading counts from where it went.
		final float tilted = engine.player.pitch;
		// From 15 to 55 is a jump of 40, above 30, so it is skipped. From 55 to 70 is 15, which
		// raises the pitch again.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 0, 55, 0 }).build());
		phone.waitMs(300);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 0, 70, 0 }).build());
		assertTrue("tilt turns after a jump", phone.waitFor(3000, () -> engine.player.pitch > tilted + 10f));

		// Dragging the zoom button at y 470 100 px to the left.
		phone.drag(400, 470, 300, 470, 300);
		assertTrue("dragging the zoom button left zooms in", phone.waitFor(3000, () -> engine.userControlManager.activeZoom > 1.5f));
	}

	/** Without a gyroscope, the orientation sensor is let go while the game is paused and taken again on resume. */
	@Test
	public void anOrientationSensorAloneRestsWhileThePhoneIsPaused() {
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		sensors.addSensor(orientation);
		phone.start();
		// With only the orientation sensor there is one listener. Pausing removes it, and resuming
		// registers it again.
		assertEquals(1, sensors.getListeners().size());
		phone.pause();
		assertTrue(sensors.getListeners().isEmpty());
		phone.resume();
		assertEquals(1, sensors.getListeners().size());
	}

	/** Two gyroscope samples 20 ms apart at 5 rad/s about x. */
	void gyro(long nanos) {
		// The samples at nanos and nanos+20000000 are 0.02 s apart; at 5 rad/s that is 0.1 rad,
		// about 5.7 degrees.
		for (long t = nanos; t <= nanos + 20000000L; t += 20000000L) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[] { 5, 0, 0 }).setTimestamp(t).build());
		}
	}
}
