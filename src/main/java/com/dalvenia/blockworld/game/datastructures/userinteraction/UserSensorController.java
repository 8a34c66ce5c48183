/*
 * Turns orientation and gyroscope readings into signed control values. getSensorValue maps a
 * sensor id from UserControlManager to an axis and a sign. Gyroscope values are scaled readings
 * taken straight from the engine's input receiver. Orientation values are the change since a
 * cached reference angle, with one reference per direction. The cache is reset by clearCache,
 * which the constructor also calls, and is updated only when a movement is not ignored, so slow
 * drifts add up until they count.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction;

import com.dalvenia.blockworld.game.GameEngine;

public class UserSensorController
{
	final GameEngine gameEngine;

	public UserSensorController(GameEngine gameEngine)
	{
		this.gameEngine = gameEngine;
		clearCache();
	}

	public void clearCache()
	{
		// Two slots, so the direction passed to getGravityValue must be 0 or 1. Null means there
		// is no reference yet, so the first reading after a reset only stores the angle and yields
		// 0.
		cache = new Float[2];
	}

	public float getSensorValue(int direction, int sensorId)
	{
		float returnValue = 0;

		// Ids not listed here fall through with no default and return 0, the same as SENSOR_NONE.
		switch (sensorId)
		{
			case UserControlManager.SENSOR_NONE:
				returnValue = 0;
				break;

			case UserControlManager.SENSOR_GRAVITY_0:
				returnValue = getGravityValue(0, false, direction);
				break;

			case UserControlManager.SENSOR_GRAVITY_0_INV:
				returnValue = getGravityValue(0, true, direction);
				break;

			case UserControlManager.SENSOR_GRAVITY_1:
				returnValue = getGravityValue(1, false, direction);
				break;

			case UserControlManager.SENSOR_GRAVITY_1_INV:
				returnValue = getGravityValue(1, true, direction);
				break;

			case UserControlManager.SENSOR_GRAVITY_2:
				returnValue = getGravityValue(2, false, direction);
				break;

			case UserControlManager.SENSOR_GRAVITY_2_INV:
				returnValue = getGravityValue(2, true, direction);
				break;

			case UserControlManager.SENSOR_GYRO_0:
				returnValue = getGyroscopeValue(0, false);
				break;

			case UserControlManager.SENSOR_GYRO_0_INV:
				returnValue = getGyroscopeValue(0, true);
				break;

			case UserControlManager.SENSOR_GYRO_1:
				returnValue = getGyroscopeValue(1, false);
				break;

			case UserControlManager.SENSOR_GYRO_1_INV:
				returnValue = getGyroscopeValue(1, true);
				break;

			case UserControlManager.SENSOR_GYRO_2:
				returnValue = getGyroscopeValue(2, false);
				break;

			case UserControlManager.SENSOR_GYRO_2_INV:
				returnValue = getGyroscopeValue(2, true);
				break;
		}
		return returnValue;
	}

	Float[] cache;
	float thresholdValue;
	float deltaValue;
	float axisValue;
	boolean doCache;

	float getGravityValue(int axis, boolean isInverted, int direction)
	{
		// Within 200,000,000 ns (0.2 s) of the last vibration, every orientation sensor reads 0
		// and the cache is left untouched, so the shake is not read as a tilt.
		if (gameEngine.vibrationManager.lastVibration + 200000000 < System.nanoTime())
		{
			axisValue = 0;
			thresholdValue = 6f;
			deltaValue = 0;
			if (axis == 0)
			{
				axisValue = gameEngine.inputEventReceiver.sensorOrientationYaw;
			}
			else if (axis == 1)
			{
				axisValue = gameEngine.inputEventReceiver.sensorOrientationPitch;
			}
			else if (axis == 2)
			{
				axisValue = gameEngine.inputEventReceiver.sensorOrientationRoll;
				// Roll uses a smaller dead zone of 4 degrees instead of 6.
				thresholdValue = 4f;
			}

			doCache = true;

			if (cache[direction] != null)
			{
				// Unwraps the 0/360 seam so the delta goes the short way round: a cached 10 and a
				// current 350 make the current value -10, giving a delta of 20 instead of -340.
				if (axisValue > 180f && cache[direction] < 180f)
				{
					axisValue = axisValue - 360f;
				}
				else if (axisValue < 180f && cache[direction] > 180f)
				{
					cache[direction] = (cache[direction] - 360f);
				}

				deltaValue = cache[direction] - axisValue;

				// Jumps over 30 degrees give 0 but are still cached, so the next reading is
				// measured from the new angle. Changes under the threshold give 0 and keep the old
				// reference, so small steps add up.
				if (Math.abs(deltaValue) > 30f)
				{
					deltaValue = 0f;
				}
				else if (Math.abs(deltaValue) < thresholdValue)
				{
					deltaValue = 0f;
					doCache = false;
				}
			}

			if (doCache)
			{
				cache[direction] = Float.valueOf(axisValue);
			}

			// A non-inverted sensor returns current minus reference. Example: cache 100 and pitch
			// 110 give a delta of -10, which passes the threshold of 6, so 10 is returned and 110
			// becomes the reference.
			return ((isInverted ? 1 : -1) * deltaValue);
		}
		return 0;
	}

	float getGyroscopeValue(int axis, boolean isInverted)
	{
		if (axis == 0)
		{
			// Gyroscope readings are used as they are, scaled by 59, with no dead zone or cache; a
			// non-inverted sensor flips the sign.
			return ((isInverted ? 1 : -1) * (gameEngine.inputEventReceiver.sensorGyroX * 59f));
		}
		else if (axis == 1)
		{
			return ((isInverted ? 1 : -1) * (gameEngine.inputEventReceiver.sensorGyroY * 59f));
		}
		else if (axis == 2)
		{
			return ((isInverted ? 1 : -1) * (gameEngine.inputEventReceiver.sensorGyroZ * 59f));
		}
		else
		{
			return 0;
		}
	}
}
