/*
 * A Runnable that builds the geometry extractor engine on the thread that runs it, using the
 * activity and both synchronizers passed to its constructor. It then initializes the engine and
 * hands that thread to the engine's loop, so run() does not return normally.
 */
package com.dalvenia.blockworld.geoextractor;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;
import com.dalvenia.blockworld.utils.Logs;

public class GeoExtractorThread implements Runnable {
	GeoExtractorEngine geoExtractorEngine;
	public final Main activity;
	
	final GeoExtractorDataSynchronizer geoExtractorDataSynchronizer;
	final RenderDataSynchronizer renderDataSynchronizer;
	
	public GeoExtractorThread(Main activity, GeoExtractorDataSynchronizer geoExtractorDataSynchronizer, RenderDataSynchronizer renderDataSynchronizer){
		this.activity = activity;
		this.geoExtractorDataSynchronizer = geoExtractorDataSynchronizer;
		this.renderDataSynchronizer = renderDataSynchronizer;
	}

	@Override
	public void run() {
		Logs.v("bwe",  "[E] GeoExtractorThread started");
		this.geoExtractorEngine = new GeoExtractorEngine(this.activity, this.geoExtractorDataSynchronizer, this.renderDataSynchronizer);
		this.geoExtractorEngine.initialize();
		this.geoExtractorEngine.run();
	}
}
