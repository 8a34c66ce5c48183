/*
 * Posts status, notification and combat messages from the game thread into the render
 * synchronizer, taking its lock for each write. Only setting a status message also requests a
 * redraw.
 */
package com.dalvenia.blockworld.game.datastructures;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.synchronizer.datastructures.CombatMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.NotificationMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.StatusMessage;

public class MessageManager
{
    GameEngine gameEngine;
    public long lastNotEnoughManaNotification = 0;
    public MessageManager(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    public void setStatusMessage(String message)
    {
        // When no limit is given, a large fixed default is passed on.
        setStatusMessage(message, 3600000000000L);
    }


    public void setStatusMessage(String message, long displayTimeLimitInMillils)
    {
        synchronized (gameEngine.renderDataSynchronizer)
        {
            // The expiry is an absolute System.nanoTime value: now plus the limit in milliseconds
            // times 1,000,000. For example, 2000 ms puts it 2,000,000,000 ns ahead.
            gameEngine.renderDataSynchronizer.gameDataInformation.statusMessage = new StatusMessage(message, System.nanoTime() + 1000000 * displayTimeLimitInMillils);
        }
        gameEngine.activity.glView.requestRender();
    }

    public void clearStatusMessage()
    {
        synchronized (gameEngine.renderDataSynchronizer)
        {
            gameEngine.renderDataSynchronizer.gameDataInformation.statusMessage = null;
        }
    }

    public void addFastNotificationMessage(String message, int icon)
    {
        synchronized (gameEngine.renderDataSynchronizer)
        {
            gameEngine.renderDataSynchronizer.notificationMessages.add(new NotificationMessage(message,icon, true));
        }
    }

    public void addNotificationMessage(String message, int icon)
    {
        synchronized (gameEngine.renderDataSynchronizer)
        {
            gameEngine.renderDataSynchronizer.notificationMessages.add(new NotificationMessage(message,icon));
        }
    }

    public void addCombatMessage(String message, int color)
    {
        // Defaults to a brightness factor of 1.0 and no delay.
        addCombatMessage(message, color, 1.0f, 0L);
    }

    public void addCombatMessage(String message, int color, float brightnessFactor, long delay)
    {
        synchronized(gameEngine.renderDataSynchronizer)
        {
            gameEngine.renderDataSynchronizer.combatMessages.add(new CombatMessage(message, color, brightnessFactor, delay));
        }
    }

}
