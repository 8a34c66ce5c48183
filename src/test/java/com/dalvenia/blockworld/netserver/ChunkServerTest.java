/*
 * Tests the chunk server over loopback with a real client connection. connect starts the shared
 * server thread once and retries the handshake until it listens. The first test reads raw node
 * messages for a chunk, sends a bad id, then has an IoEngine fetch chunks through the same
 * connection and compares them with local generation. The second test sends a reset, a silent
 * socket and a leaving client to check that the server keeps serving and that the IO engine still
 * returns its request after the connection breaks.
 */
package com.dalvenia.blockworld.netserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.IoSyncRequest;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.world.WorldGenerationTest;
import com.dalvenia.blockworld.netclient.NetworkConnection;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChunkServerTest {

	/**
	 * Started on first use and shared by both tests. As a daemon it does not keep the JVM alive.
	 */
	static Thread server;

	/** Starts the server once, then connects as a client does; waits at most ms for the handshake. */
	static NetworkConnection connect(long ms) throws Exception {
		if (server == null) {
			server = new Thread(new ServerMasterThread(), "BW_SERVER");
			server.setDaemon(true);
			server.start();
		}
		// Runs on its own thread so the wait below can time out even if connect blocks.
		FutureTask<NetworkConnection> connecting = new FutureTask<>(() -> {
			// 200 tries 50 ms apart give the server up to 10 s to start listening.
			for (int i = 0; i < 200; i++) {
				try {
					return NetworkConnection.connect("127.0.0.1");
				} catch (IOException notYetListening) {
					Thread.sleep(50);
				}
			}
			// Gives up with null after all retries fail.
			return null;
		});
		Thread client = new Thread(connecting);
		client.setDaemon(true);
		client.start();
		// Throws TimeoutException if the handshake is not done within ms.
		return connecting.get(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aClientOnLoopbackGetsTheGeneratedChunksAndIgnoresABadId() throws Exception {
		NetworkConnection connection = connect(20000);
		assertNotNull("handshake connection_ok", connection);

		long first = StaticDataManager.encodeChunkPosition(new Coordinate(-22, 0, -3, -4));
		// A neighbour of the first chunk, one lower on y and one higher on x.
		long second = StaticDataManager.encodeChunkPosition(new Coordinate(-21, -1, -3, -4));
		connection.send("chunk", "getchunk", new Object[] { first });
		int nodes = 0;
		String message;
		// Each reply line is a node with 7 comma-separated fields until endofchunk closes the
		// chunk.
		while (!(message = connection.waitForNextMessage("chunk")).equals("endofchunk")) {
			assertTrue(message, message.startsWith("node,") && message.split(",").length == 7);
			nodes++;
		}
		assertTrue(nodes > 8);

		// A string id the server cannot decode. The later fetches show the connection still works
		// afterwards.
		connection.send("chunk", "getchunk", new Object[] { "nochunk" });
		IoDataSynchronizer synchronizer = new IoDataSynchronizer();
		// With a connection the IoEngine gets chunks from the server instead of its own generator.
		IoEngine ioEngine = new IoEngine(null, synchronizer, connection);
		for (long chunk : new long[] { second, first }) {
			IoSyncRequest request = new IoSyncRequest(0, chunk, new Octree(), new ArrayList<>(), 0);
			synchronizer.requestsForIoEngine.add(request);
			ioEngine.ioSyncDataReceiver.receive();
			// Status 2 is what the receiver sets on an answered request in these tests.
			assertEquals(2, request.status);
			// Removing it keeps index 0 for the next request.
			assertEquals(request, synchronizer.requestsForGameEngine.remove(0));
			// The server's chunks equal local generation from the seed string rebekka.
			assertArrayEquals(WorldGenerationTest.blocks(WorldGenerationTest.generate("rebekka", StaticDataManager.decodeChunkPosition(chunk), new ArrayList<>())),
					WorldGenerationTest.blocks(request.octree));
		}
	}

	/** A client that resets or stays silent does not stop the server; one that leaves is let go, and then its IO engine gets its chunk request back. */
	@Test
	public void theServerOutlivesBadClientsAndABrokenConnectionEndsTheWait() throws Exception {
		assertNotNull(connect(20000));
		// The server port. A linger of 0 makes close send a reset instead of a normal close.
		Socket reset = new Socket("127.0.0.1", 16286);
		reset.setSoLinger(true, 0);
		reset.close();
		// Connects but never takes part in the handshake.
		Socket silent = new Socket("127.0.0.1", 16286);
		// Three handshake timeouts leave room for the server to drop the silent client and still
		// serve this one.
		NetworkConnection connection = connect(3 * ServerEngine.HANDSHAKE_TIMEOUT);
		assertNotNull("served after the silent client's handshake time", connection);

		// Ending the output tells the worker the client has left.
		connection.socket.shutdownOutput();
		connection.socket.setSoTimeout(5000);
		// A read of -1 means the server closed its side; the 5 s timeout keeps the read from
		// hanging.
		assertEquals("the worker closed the connection", -1, connection.socket.getInputStream().read());
		silent.close();

		// The activity is only created, not started, and it serves as the Main the IoEngine is
		// given.
		Main main = Robolectric.buildActivity(Main.class).get();
		main.appActive = true;
		IoDataSynchronizer synchronizer = new IoDataSynchronizer();
		// The engine runs on its own thread here, so the queues are touched only inside
		// synchronized blocks.
		Thread io = new Thread(new IoEngine(main, synchronizer, connection)::run);
		io.setDaemon(true);
		io.start();
		IoSyncRequest request = new IoSyncRequest(0, 3999914000000999997L, new Octree(), new ArrayList<>(), 0);
		synchronized (synchronizer) {
			synchronizer.requestsForIoEngine.add(request);
		}
		// Polls for up to 5 s, in 100 steps of 50 ms, for the request to be answered.
		for (int i = 0; i < 100 && request.status != 2; i++) {
			Thread.sleep(50);
		}
		// Cleared once the wait is over.
		main.appActive = false;
		synchronized (synchronizer) {
			// Even with the connection gone, the request is handed back to the game engine instead
			// of being lost.
			assertEquals(request, synchronizer.requestsForGameEngine.get(0));
		}
	}
}
