/*
 * Pulls input gathered on the UI side out of the shared eventDataSynchronizer into fields the game
 * thread reads. This happens inside one lock in receiveEvents and covers view size, queued pointer
 * events, gyro and orientation readings, and application state.
 */
package com.dalvenia.blockworld.game.datastructures;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

import java.util.ArrayList;

public class InputEventReceiver
{
    /**
     * Accumulates pointer events across calls; this class only appends to the list, so whoever
     * consumes them must clear it.
     */
    public ArrayList<PointerEvent> pointerEvents = new ArrayList<PointerEvent>();
    public float sensorGyroX = 0;
    public float sensorGyroY = 0;
    public float sensorGyroZ = 0;
    public float sensorOrientationYaw = 0;
    public float sensorOrientationPitch = 0;
    public float sensorOrientationRoll = 0;

    public boolean applicationActive = false;
    public boolean saveBeforeClose = false;
    public boolean closeAfterSave = false;

    GameEngine gameEngine;

    public InputEventReceiver(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    public void receiveEvents()
    {
        synchronized (gameEngine.eventDataSynchronizer)
        {
            receiveViewInformation();
            receiveTouchEvents();
            receiveSensorEvents();
            receiveApplicationEvents();
        }
    }

    void receiveViewInformation()
    {
        gameEngine.userControlManager.viewWidth = gameEngine.eventDataSynchronizer.viewWidth;
        gameEngine.userControlManager.viewHeight = gameEngine.eventDataSynchronizer.viewHeight;
    }

    void receiveTouchEvents()
    {
        for(PointerEvent pe : gameEngine.eventDataSynchronizer.pointerEvents)
        {
            pointerEvents.add(pe);
        }
        // The shared list is emptied after copying, so each event reaches the game thread exactly
        // once.
        gameEngine.eventDataSynchronizer.pointerEvents.clear();
    }

    void receiveSensorEvents()
    {
        sensorGyroX = gameEngine.eventDataSynchronizer.sensorGyroX;
        sensorGyroY = gameEngine.eventDataSynchronizer.sensorGyroY;
        sensorGyroZ = gameEngine.eventDataSynchronizer.sensorGyroZ;

        // Gyro values are zeroed once read, so each reading is consumed once and the next call
        // sees 0 unless new sensor data arrived; the orientation values below are not reset and
        // keep their last value.
        gameEngine.eventDataSynchronizer.sensorGyroX = 0;
        gameEngine.eventDataSynchronizer.sensorGyroY = 0;
        gameEngine.eventDataSynchronizer.sensorGyroZ = 0;

        sensorOrientationYaw = gameEngine.eventDataSynchronizer.sensorOrientationYaw;
        sensorOrientationPitch = gameEngine.eventDataSynchronizer.sensorOrientationPitch;
        sensorOrientationRoll = gameEngine.eventDataSynchronizer.sensorOrientationRoll;
    }

    void receiveApplicationEvents()
    {
        saveBeforeClose = gameEngine.eventDataSynchronizer.saveBeforeClose;
        applicationActive = gameEngine.eventDataSynchronizer.applicationActive;

        // When a save before closing is requested while the menu is open, the menu is toggled.
        if(saveBeforeClose && gameEngine.menuManager.opened)
        {
            gameEngine.menuManager.toggle();
        }
    }
}
