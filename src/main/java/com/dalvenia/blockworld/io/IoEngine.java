/*
 * Runs the background loop that serves chunk load and save requests. While the app is active it
 * asks its IoSyncDataReceiver to take and handle one queued request about every 5 ms; while the
 * app is inactive it polls every 1.5 s. The receiver, saver and loader are each built with this
 * engine and read its synchronizer, connection and throttling fields. Long generation loops call
 * checkBreak to yield the CPU, using the reducedProcessingPower and checkBreakTime values the
 * receiver copies in from the synchronizer when it takes a request.
 */
package com.dalvenia.blockworld.io;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.io.datastructures.IoSyncDataReceiver;
import com.dalvenia.blockworld.io.datastructures.IoSyncRequest;
import com.dalvenia.blockworld.io.datastructures.persistence.ChunkSavegameLoader;
import com.dalvenia.blockworld.io.datastructures.persistence.ChunkSavegameSaver;
import com.dalvenia.blockworld.netclient.NetworkConnection;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.utils.Logs;

import java.io.IOException;

public class IoEngine {
    public final IoSyncDataReceiver ioSyncDataReceiver;
    public final ChunkSavegameSaver chunkSavegameSaver;
    public final ChunkSavegameLoader chunkSavegameLoader;

    public boolean reducedProcessingPower = true;
    /**
     * Pause length in nanoseconds used by checkBreak; the default of 5000000 gives a 5 ms sleep.
     */
    public int checkBreakTime = 5000000;
    long lastBreak = System.nanoTime();

    public final IoDataSynchronizer ioDataSynchronizer;
    public final NetworkConnection connection;
    final Main activity;

    long timestamp;

    public IoEngine(Main activity, IoDataSynchronizer ioDataSynchronizer, NetworkConnection connection){
        this.ioSyncDataReceiver = new IoSyncDataReceiver(this);
        this.chunkSavegameSaver = new ChunkSavegameSaver(this);
        this.chunkSavegameLoader = new ChunkSavegameLoader(this);

        this.activity = activity;
        this.ioDataSynchronizer = ioDataSynchronizer;
        this.connection = connection;
    }

    public void initialize(){
        Logs.v("bwe", "[E] Initializing IO Engine...");
    }

    public void run(){
        Logs.v("bwe", "[E] Starting up IO Engine...");
        loop();
        Logs.v("bwe", "[E] IO Engine has been stopped...");
    }

    /**
     * Sleeps at most once per 5 ms window. It returns at once when throttling is off, when
     * checkBreakTime is below 1, or when lastBreak was set less than 5000000 ns ago. Otherwise it
     * sleeps for checkBreakTime converted to milliseconds (5000000 ns becomes 5 ms) and restarts
     * the window.
     */
    public void checkBreak(){
        if(checkBreakTime < 1 || !reducedProcessingPower || lastBreak >= System.nanoTime() - 5000000){ return; }
        try {
            Thread.sleep((int) (checkBreakTime / 1000000.0f));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lastBreak = System.nanoTime();
    }

    void loop(){
        while(true){
            // While the app is inactive no requests are taken, so queued requests wait until it is
            // active again.
            if(!activity.appActive){
                try { Thread.sleep(1500); } catch (InterruptedException e) {}
                continue;
            }
            timestamp = System.nanoTime();

            try {
                ioSyncDataReceiver.receive();
            } catch (IOException e) {
                e.printStackTrace();
                // A load request that failed still goes back to the game engine, as one whose
                // chunk file could not be read does, so the chunk is not waited for forever.
                IoSyncRequest request = ioSyncDataReceiver.request;
                if (request != null && request.type == 0 && request.status != 2) {
                    request.status = 2;
                    synchronized (ioDataSynchronizer) {
                        ioDataSynchronizer.requestsForGameEngine.add(request);
                    }
                }
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
