/*
 * In the free version, shows a selling page through the menu manager once the stored play time
 * exceeds 60 minutes, at most once every 15 minutes. It can also open the store listing of the
 * full version.
 */
package com.dalvenia.blockworld.game.datastructures;

import android.content.Intent;
import android.net.Uri;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.pages.specialpages.LiteSellingPage;

public class LiteSellingManager
{
    final GameEngine gameEngine;
    /**
     * Starts 14 minutes in the past, so the first prompt can appear about one minute after the
     * play-time condition is met.
     */
    long lastNotification = System.currentTimeMillis() - 1000 * 60 * 14;
    boolean testOnContestNotification = true;
    int minutesPlayed = 0;

    public LiteSellingManager(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    public void perform()
    {
        if(!LicenceManager.isFullVersion())
        {
            // The stored time is divided by 60 and floored; for example, 3,661 gives 61, which
            // passes the check below.
            minutesPlayed = (int)Math.floor((float)gameEngine.configurationManager.getInteger("time_played",0)/60);

            if(minutesPlayed > 60 && lastNotification < (System.currentTimeMillis() - 1000 * 60 * 15))
            {
                gameEngine.menuManager.toggle(new LiteSellingPage(gameEngine));
                lastNotification = System.currentTimeMillis();
            }

        }

    }


    public void openMarket()
    {
        Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.dalvenia.blockworldfull"));
        gameEngine.activity.startActivity(i);
    }
}
