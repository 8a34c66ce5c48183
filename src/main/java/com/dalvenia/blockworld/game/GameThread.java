/*
 * Wraps the game engine in a Runnable. The constructor only stores the activity, the four data
 * synchronizers and the network connection. run builds the GameEngine from them, initializes it
 * and hands the thread over to the engine's endless loop. Because construction happens inside run,
 * every manager is created on the thread that executes this Runnable, not on the thread that built
 * it.
 */
package com.dalvenia.blockworld.game;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.netclient.NetworkConnection;
import com.dalvenia.blockworld.synchronizer.EventDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;
import com.dalvenia.blockworld.utils.Logs;

public class GameThread implements Runnable {

  public Main activity;
  final RenderDataSynchronizer renderDataSynchronizer;
  final EventDataSynchronizer eventDataSynchronizer;
  final IoDataSynchronizer ioDataSynchronizer;
  final GeoExtractorDataSynchronizer geoExtractorDataSynchronizer;
  final NetworkConnection connection;

  // not initialized!
  GameEngine gameEngine;


  public GameThread(Main pActivity,
                    RenderDataSynchronizer pRenderDataSynchronizer,
                    EventDataSynchronizer pEventDataSynchronizer,
                    IoDataSynchronizer pIoDataSynchronizer,
                    GeoExtractorDataSynchronizer pGeoExtractorDataSynchronizer,
                    NetworkConnection pConnection) {
    activity = pActivity;
    renderDataSynchronizer      = pRenderDataSynchronizer;
    eventDataSynchronizer       = pEventDataSynchronizer;
    ioDataSynchronizer          = pIoDataSynchronizer;
    geoExtractorDataSynchronizer= pGeoExtractorDataSynchronizer;
    connection                  = pConnection;
  }

  /**
   * Executes on whichever thread is given this Runnable and does not return normally once
   * GameEngine.run is reached.
   */
  @Override
  public void run() {
    Logs.v("bwe", "[E] GameThread started");

    // gameEngine stays null until this assignment, so another thread that reads it before run gets
    // this far sees null.
    gameEngine = new GameEngine(
        activity,
        renderDataSynchronizer,
        eventDataSynchronizer,
        ioDataSynchronizer,
        geoExtractorDataSynchronizer,
        connection);

    // These are the initialization steps of the GameEngine

    gameEngine.initialize();

    // Now it runs

    gameEngine.run();
  }
}
