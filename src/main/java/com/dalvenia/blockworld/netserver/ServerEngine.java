package com.dalvenia.blockworld.netserver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerEngine {
	public ServerEngine() {
	}
	
	public void run() throws IOException {
		Log.v("bwserver","Server started");
		ServerSocket s = new ServerSocket(16286);
		
		MultiplayerDataManager multiplayerDataManager = new MultiplayerDataManager();
		
		while(true) {
			Socket inc = s.accept();
			
			BufferedReader stdIn = new BufferedReader(new InputStreamReader(inc.getInputStream()));
			String n = stdIn.readLine();
			if("init_blockworld_connection".equals(n)) {
				PrintWriter out = new PrintWriter(inc.getOutputStream(), true);
				out.println("connection_ok");
                
				Log.v("bwserver","Accepted incoming connection from "+inc.getInetAddress().toString());
				
				Thread requestThread = new Thread(new ServerWorkerThread(inc,this,multiplayerDataManager));
				requestThread.setName("BWSVR_"+inc.getInetAddress());
				requestThread.start();
			}
		}
	}
}
