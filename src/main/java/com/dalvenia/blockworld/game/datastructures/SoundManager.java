package com.dalvenia.blockworld.game.datastructures;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.utils.Logs;

import java.util.HashMap;

/**
 * Plays the R.raw effects. The SoundPool is made on first use, because the engine builds this
 * manager before its activity is set. Volume is multiplied by the "audio_soundvolume" option;
 * at 0 nothing is played.
 */
public class SoundManager
{
    static final int[] sounds = { R.raw.add_block, R.raw.attack, R.raw.frogster, R.raw.jump1, R.raw.jump2, R.raw.jump3, R.raw.jump4,
            R.raw.ouch1, R.raw.ouch2, R.raw.ram1, R.raw.remove_block, R.raw.sheep1, R.raw.wolf };
    static final int[] jumpSounds = { R.raw.jump1, R.raw.jump2, R.raw.jump3, R.raw.jump4 };
    static final int[] attackedSounds = { R.raw.ouch1, R.raw.ouch2 };

    final GameEngine gameEngine;
    SoundPool soundPool = null;
    boolean audioUnavailable = false;
    final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    public SoundManager(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    public void playSound(int rawResId, float volume)
    {
        // Example: volume 1 with the option at 0.5 plays at 0.5. The option is read on every call,
        // so changes take effect at once.
        float effectiveVolume = volume * gameEngine.configurationManager.getFloat("audio_soundvolume", 1f);
        // Checked before the pool exists, so while muted the SoundPool is never created. After one
        // failure every later call returns here.
        if (effectiveVolume <= 0 || audioUnavailable) return;
        try
        {
            if (soundPool == null)
            {
                // At most 4 sounds play at the same time.
                soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
                // The first playSound loads every effect in sounds, not only the one requested. An
                // effect missing from sounds has no entry in soundIds.
                for (int sound : sounds)
                {
                    soundIds.put(sound, soundPool.load(gameEngine.activity, sound, 1));
                }
            }
            soundPool.play(soundIds.get(rawResId), effectiveVolume, effectiveVolume, 1, 0, 1f);
        }
        catch (RuntimeException e)
        {
            // no audio on this device: stay silent from now on
            audioUnavailable = true;
            Logs.v("bwe", "[E] Sound is not available: " + e);
        }
    }

    public void jumpSound()
    {
        // Math.random() is in [0, 1), so the index runs from 0 to 3 and never reaches the array
        // length.
        playSound(jumpSounds[(int) (Math.random() * jumpSounds.length)], 1f);
    }

    public void getAttackedSound()
    {
        playSound(attackedSounds[(int) (Math.random() * attackedSounds.length)], 1f);
    }
}
