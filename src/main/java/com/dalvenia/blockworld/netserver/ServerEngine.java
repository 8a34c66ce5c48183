/*
 * Accepts clients on a fixed port and checks each one's greeting on this accepting thread. Each
 * client that passes gets its own ServerWorkerThread, and all workers share one
 * MultiplayerDataManager. A failure on one client closes only that socket. A failure in accept
 * ends run.
 */
package com.dalvenia.blockworld.netserver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerEngine {
	/**
	 * Milliseconds, used as the socket read timeout for the greeting.
	 */
	static final int HANDSHAKE_TIMEOUT = 5000;

	public ServerEngine() {
	}
	
	public void run() throws IOException {
		Log.v("bwserver","Server started");
		// The same port that NetworkConnection.connect dials.
		ServerSocket serverSocket = new ServerSocket(16286);
		
		MultiplayerDataManager multiplayerDataManager = new MultiplayerDataManager();
		
		while(true) {
			Socket inc = serverSocket.accept();
			
			try {
				// a client that sends no handshake line holds up the next ones only this long
				inc.setSoTimeout(HANDSHAKE_TIMEOUT);
				BufferedReader input = new BufferedReader(new InputStreamReader(inc.getInputStream()));
				if("init_blockworld_connection".equals(input.readLine())) {
					// Removes the handshake timeout so the worker's reads are no longer cut off
					// after five seconds.
					inc.setSoTimeout(0);
					PrintWriter out = new PrintWriter(inc.getOutputStream(), true);
					out.println("connection_ok");
	                
					Log.v("bwserver","Accepted incoming connection from "+inc.getInetAddress().toString());
					
					// The worker's constructor can throw IOException, which the catch below
					// handles by closing the socket.
					Thread requestThread = new Thread(new ServerWorkerThread(inc,this,multiplayerDataManager));
					requestThread.setName("BWSVR_"+inc.getInetAddress());
					requestThread.start();
				} else {
					// A wrong greeting, or a stream that ended first, closes the socket without a
					// reply.
					inc.close();
				}
			} catch(IOException e) {
				// only this connection is dropped; the server goes on accepting
				Log.v("bwserver","Dropped incoming connection: "+e.getMessage());
				inc.close();
			}
		}
	}
}
