/*
 * Drives the geometry extractor's endless work loop. While the app is active it calls the chunk
 * manager, then sleeps about 5 ms; while the app is inactive it idles in 1.5 s steps. checkBreak
 * lets long-running work yield the CPU in short sleeps.
 */
package com.dalvenia.blockworld.geoextractor;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.geoextractor.datastructures.ChunkManager;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;
import com.dalvenia.blockworld.utils.Logs;

public class GeoExtractorEngine {
	public final ChunkManager chunkManager = new ChunkManager(this);
	
	public boolean speedUpProcess = false;
	public int checkBreakTime = 5000000; 
	
	final Main activity;
	public final GeoExtractorDataSynchronizer geoExtractorDataSynchronizer;
	public final RenderDataSynchronizer renderDataSynchronizer;
	
	long timestamp;
	
	long lastBreak = System.nanoTime();
	
	public GeoExtractorEngine(Main activity, GeoExtractorDataSynchronizer geoExtractorDataSynchronizer, RenderDataSynchronizer renderDataSynchronizer){
		this.activity = activity;
		this.geoExtractorDataSynchronizer = geoExtractorDataSynchronizer;
		this.renderDataSynchronizer = renderDataSynchronizer;
	}
	
	public void initialize(){
		Logs.v("bwe",  "[E] Initializing Geometry Extractor Engine...");
	}
	
	public void run(){
		Logs.v("bwe",  "[E] Starting up Geometry Extractor Engine...");
		loop();
		Logs.v("bwe",  "[E] Geometry Extractor Engine has been stopped...");
	}
	
	void loop(){
		while(true){
			if(!this.activity.appActive){
				try {
					Thread.sleep(1500);
					continue;
				} catch (InterruptedException e) {
					// An interrupt while idle is ignored, and the active check runs again.
					continue;
				}
			}
			
			timestamp = System.nanoTime();

			chunkManager.perform();
			
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void checkBreak(){
		// Sleeps at most once per 5,000,000 ns since the last break and never while speedUpProcess
		// is set. checkBreakTime is in nanoseconds, so the default gives a 5 ms sleep, and values
		// under 1,000,000 truncate to 0 ms.
		if(!speedUpProcess && checkBreakTime >= 1 && lastBreak < System.nanoTime() - 5000000){
			try {
				Thread.sleep((int)((float)checkBreakTime/1000000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			lastBreak = System.nanoTime();
		}
	}
}
