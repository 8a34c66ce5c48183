package com.dalvenia.blockworld.synchronizer;

import com.dalvenia.blockworld.io.datastructures.IoSyncRequest;

import java.util.ArrayList;

/**
 * Chunk load, generate and save requests from the game thread to the IO thread, and the
 * answers back. Every access holds this object's lock.
 */
public class IoDataSynchronizer {
	/**
	 * One list per direction, so neither thread reads back requests it posted itself.
	 */
	public ArrayList<IoSyncRequest> requestsForIoEngine = new ArrayList<IoSyncRequest>();
	public ArrayList<IoSyncRequest> requestsForGameEngine = new ArrayList<IoSyncRequest>();

	/**
	 * Plain fields, not volatile; read and write them only while holding this object's lock.
	 */
	public boolean isBusy = false;
	public boolean reducedProcessingPower = true;
	public long seed = 0;
	public String baseFilePath = null;
	public int checkBreakTime = 5000000;
	public boolean exitApplication = false;
}
