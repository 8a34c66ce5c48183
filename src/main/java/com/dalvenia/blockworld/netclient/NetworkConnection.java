/*
 * Sends and receives comma-separated text lines over a socket. Each incoming line is filed into a
 * first-in-first-out list keyed by its first field. getNextMessage polls the socket through
 * processIncomingMessages and then takes the oldest line for a key, and waitForNextMessage retries
 * it every 10 ms. connect performs the client handshake and returns a connection only when the
 * server answers with the expected line.
 */
package com.dalvenia.blockworld.netclient;

import android.util.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public class NetworkConnection {
	public final Socket socket;
	/**
	 * Maps the first field of a received line to the rest of that line, oldest first.
	 */
	private final HashMap<String,ArrayList<String>> messageBuffer = new HashMap<String,ArrayList<String>>();
	
	private final BufferedReader input;
	private final PrintWriter output;
	
	public NetworkConnection(Socket connection) throws IOException {
		this.socket = connection;
		this.input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		this.output = new PrintWriter(connection.getOutputStream(),true);
	}
	
	/**
	 * The line is messageType,channel,data... and the receiver files it under messageType:
	 * send("chunk","node",{1,2}) arrives as "node,1,2" under key "chunk". Null data sends only the
	 * first two fields.
	 */
	public void send(String messageType,String channel,Object[] data) {
		StringBuilder str = new StringBuilder(messageType+","+channel);
		if(data != null) for(Object dataPoint:data) str.append(","+dataPoint);
		
		this.output.println(str);
	}
	
	public void sendNative(String message) {
		this.output.println(message);
	}
	
	/**
	 * Returns null when nothing is buffered for the key. A read failure, such as the EOFException
	 * for a closed stream, is printed and passed on.
	 */
	public synchronized String getNextMessage(String channel) throws IOException {
		try {
			this.processIncomingMessages();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		if(!this.messageBuffer.containsKey(channel)) return null;
		else if(this.messageBuffer.get(channel).size() == 0) return null;
		else return this.messageBuffer.get(channel).remove(0);
	}
	
	/**
	 * Returns only with a message or by throwing; an interrupt is printed and polling continues.
	 */
	public String waitForNextMessage(String channel) throws IOException {
		while(true) {
			String message = this.getNextMessage(channel);
			if(message != null) return message;
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	void processIncomingMessages() throws IOException {
		if(!this.input.ready()) {
			// Nothing is buffered: wait a moment for one character, so that a connection the other
			// side has closed shows as the end of the stream and not as one more empty poll.
			this.input.mark(1);
			this.socket.setSoTimeout(1);
			try {
				if(this.input.read() < 0) throw new EOFException("Connection closed");
			} catch(SocketTimeoutException e) {
				return;
			} finally {
				this.socket.setSoTimeout(0);
			}
			// Puts the probe character back so that readLine below still reads it.
			this.input.reset();
		}
		
		while(true) {
			String sourceMessage = this.input.readLine();
			if(sourceMessage == null) return;
			
			int separator = sourceMessage.indexOf(",");
			// Lines without a comma are dropped.
			if(separator >= 0) {
				String channel = sourceMessage.substring(0,separator);
				if(!this.messageBuffer.containsKey(channel)) this.messageBuffer.put(channel,new ArrayList<String>());
				this.messageBuffer.get(channel).add(sourceMessage.substring(separator+1));
			}
			
			// Stops once no more data is ready, so that a poll does not block waiting for a
			// further line.
			if(!this.input.ready()) break; 
		}
	}
	
	public static NetworkConnection connect(String ip) throws UnknownHostException, IOException {
		Log.v("bwclient","Connect to "+ip);
		
		NetworkConnection newConnection = null;
		
		Socket socket = new Socket(ip,16286);
		
		BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter output = new PrintWriter(socket.getOutputStream(), true);

		// verify the connection and ask for regular interaction
		output.println("init_blockworld_connection");
		
		try {
			if("connection_ok".equals(input.readLine())) {
				Log.v("bwclient","Successfully connected with "+ip);
				newConnection = new NetworkConnection(socket);
			}
		} finally {
			// Closes the socket whenever no connection was built, both on a wrong or missing
			// answer (null is returned) and on an exception from readLine.
			if(newConnection == null) socket.close();
		}

		return newConnection;
	}
}
