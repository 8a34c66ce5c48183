/*
 * Runs a ServerEngine on a thread and prints the IOException that ends it.
 */
package com.dalvenia.blockworld.netserver;

import java.io.IOException;

public class ServerMasterThread implements Runnable {
	final ServerEngine serverEngine;
	
	public ServerMasterThread() {
		this.serverEngine = new ServerEngine();
	}

	@Override
	public void run() {
		try {
			this.serverEngine.run();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
