package com.dalvenia.blockworld.game.datastructures;

import android.content.Context;
import android.os.Vibrator;

import com.dalvenia.blockworld.game.GameEngine;

/**
 * Vibrates the phone. The "control_vibrationstrength" option (0 = off) is read on every call,
 * because the configuration is made after this manager, and multiplies the duration.
 */
public class VibrationManager
{
    static final int touchDuration = 20;

    final GameEngine gameEngine;
    Vibrator vibrator = null;
    /** System.nanoTime() of the last vibration. */
    public long lastVibration = 0;

    public VibrationManager(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    /** A short tick for buttons and jumps. */
    public void touch()
    {
        vibrate(touchDuration);
    }

    public void vibrate(int ms)
    {
        // Example: strength 1.5 turns a 20 ms touch into 30 ms. A strength of 0.02 rounds to 0 ms
        // and nothing vibrates.
        long duration = Math.round(ms * gameEngine.configurationManager.getFloat("control_vibrationstrength", 1f));
        if (duration <= 0) return;
        if (vibrator == null)
        {
            // Fetched on the first vibration that is long enough, so no vibrator is looked up
            // while the option is 0.
            vibrator = (Vibrator) gameEngine.activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
        // nanoTime is only useful for measuring differences. Compare it to another
        // System.nanoTime(), not to wall-clock time.
        lastVibration = System.nanoTime();
    }

    /** Called at the end of every game step. Vibrations start at once in vibrate(), so nothing is left to do here. */
    public void performForceFeedback()
    {
    }
}
