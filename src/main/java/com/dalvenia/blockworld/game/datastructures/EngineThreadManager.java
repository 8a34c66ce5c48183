/*
 * Paces the game loop to a 30 ms period by timing each iteration between beginLoop and endLoop and
 * sleeping for the remainder. It also keeps named elapsed-time measurements in a map.
 */
package com.dalvenia.blockworld.game.datastructures;

import java.util.HashMap;

public class EngineThreadManager
{
    long startTime = 0;

    final HashMap<String, Long> timeTaker = new HashMap<String, Long>();
    long loopTime;
    long sleepTime = -1;
    float gameLoopTime = -1;

    /**
     * Target loop period in nanoseconds, which is 30 ms.
     */
    final static long gameLoopReferenceTime = 30000000;

    public EngineThreadManager()
    {

    }

    public void beginLoop()
    {
        startTime = System.nanoTime();
    }

    public void endLoop()
    {

        loopTime = System.nanoTime() - startTime;
        sleepTime = gameLoopReferenceTime - loopTime;
        gameLoopTime = (float)loopTime / 1000000;
        // Example: a 12 ms iteration leaves 18,000,000 ns, so the thread sleeps 18 ms; an overrun
        // gives a negative remainder and no sleep. Remainders under 1 ms pass this check but
        // truncate to a 0 ms sleep.
        if(sleepTime >100)
        {
            try {
                Thread.sleep((int)((float)sleepTime/1000000));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void beginTakeTime(String uniqueTimerCaption)
    {
        timeTaker.put(uniqueTimerCaption, System.nanoTime());
    }

    public void endTakeTime(String uniqueTimerCaption)
    {
        // Replaces the stored start time with the elapsed nanoseconds, so beginTakeTime must first
        // be called with the same caption; otherwise get returns null and unboxing it throws.
        timeTaker.put(uniqueTimerCaption, (System.nanoTime() - timeTaker.get(uniqueTimerCaption)));
    }

}
