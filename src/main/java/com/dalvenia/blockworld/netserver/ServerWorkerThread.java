/*
 * Serves one client in a polling loop over its NetworkConnection. Each pass takes one message from
 * key "master" and one from key "chunk". A chunk request streams the chunk back on this same
 * thread, and a pass with nothing to do sleeps 10 ms. Any IOException, including end of stream,
 * ends the loop and closes the socket.
 */
package com.dalvenia.blockworld.netserver;

import android.util.Log;

import com.dalvenia.blockworld.netclient.NetworkConnection;

import java.io.IOException;
import java.net.Socket;

public class ServerWorkerThread implements Runnable {
	final NetworkConnection networkConnection;
	final ServerEngine serverEngine;
	final MultiplayerDataManager multiplayerDataManager;
	
	public ServerWorkerThread(Socket clientConnection,ServerEngine serverCore,MultiplayerDataManager multiplayerDataManager) throws IOException {
		this.networkConnection = new NetworkConnection(clientConnection);
		this.serverEngine = serverCore;
		this.multiplayerDataManager = multiplayerDataManager;
	}

	@Override
	public void run() {
		Log.v("bwserver","Created new subserver for connection with "+this.networkConnection.socket.getInetAddress());
		
		try {
			while(true) {
				boolean doNothing = true;
			
				// process master messages
				String message = this.networkConnection.getNextMessage("master");
				// A master message counts only as activity, so this pass skips the sleep.
				if(message!=null) {
					doNothing = false;
				}
			
				message = this.networkConnection.getNextMessage("chunk");
				if(message!=null) Log.v("bwserver","detected chunk message: "+message);
				// The client line chunk,getchunk,42 is buffered as "getchunk,42", which splits
				// into ["getchunk","42"] and streams chunk 42.
				if(message!=null && message.startsWith("getchunk,")) {
					String[] parts = message.split(",");
					// "getchunk," alone splits to one part, because split drops trailing empty
					// strings, so nothing is sent.
					if(parts.length > 1) {
						try {
							long chunkID = Long.parseLong(parts[1].trim());
						
							// Runs to completion before the next message is read, so this client's
							// later requests wait for it.
							this.multiplayerDataManager.sendChunkOctreeStream(chunkID, this.networkConnection);
						} catch(NumberFormatException ex) {
							Log.v("bwserver","ignored chunk message with invalid id: "+message);
						}
					}
				
					doNothing = false;
				}
			
				// if we did nothing, wait a bit
				if(doNothing)
					try {
						Thread.sleep(10);
					} catch(InterruptedException ex) {
						ex.printStackTrace();
					}
			}
		} catch(IOException e) {
			// the client has gone: its connection is closed and this worker ends
			Log.v("bwserver","Connection ended with "+this.networkConnection.socket.getInetAddress());
			try {
				this.networkConnection.socket.close();
			} catch(IOException ex) {
			}
		}
	}

}
