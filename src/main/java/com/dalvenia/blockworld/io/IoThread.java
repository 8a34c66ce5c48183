/*
 * Runnable that, once started on its own thread, builds an IoEngine from the stored activity,
 * synchronizer and connection and hands that thread over to it, so the engine and its receiver are
 * created on the thread that runs them.
 */
package com.dalvenia.blockworld.io;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.netclient.NetworkConnection;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.utils.Logs;

public class IoThread implements Runnable  {

    IoEngine ioEngine;
    public final Main activity;
    IoDataSynchronizer ioDataSynchronizer;
    final NetworkConnection connection;

    public IoThread(Main activity, IoDataSynchronizer ioDataSynchronizer, NetworkConnection connection){
        this.activity = activity;
        this.ioDataSynchronizer = ioDataSynchronizer;
        this.connection = connection;
    }

    @Override
    public void run(){
        Logs.v("bwe", "[E] IoThread started");

        ioEngine = new IoEngine(activity, ioDataSynchronizer, connection);

        ioEngine.initialize();
        ioEngine.run();
    }
}
