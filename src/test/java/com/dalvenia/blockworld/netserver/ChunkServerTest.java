package com.dalvenia.blockworld.netserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.IoSyncRequest;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.world.WorldGenerationTest;
import com.dalvenia.blockworld.netclient.NetworkConnection;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChunkServerTest {

	@Test
	public void aClientOnLoopbackGetsTheGeneratedChunksAndIgnoresABadId() throws Exception {
		Thread server = new Thread(new ServerMasterThread(), "BW_SERVER");
		server.setDaemon(true);
		server.start();
		NetworkConnection connection = null;
		for (int i = 0; i < 200 && connection == null; i++) {
			try {
				connection = NetworkConnection.connect("127.0.0.1");
			} catch (IOException notYetListening) {
				Thread.sleep(50);
			}
		}
		assertNotNull("handshake connection_ok", connection);

		long first = StaticDataManager.encodeChunkPosition(new Coordinate(-22, 0, -3, -4));
		long second = StaticDataManager.encodeChunkPosition(new Coordinate(-21, -1, -3, -4));
		connection.send("chunk", "getchunk", new Object[] { first });
		int nodes = 0;
		String message;
		while (!(message = connection.waitForNextMessage("chunk")).equals("endofchunk")) {
			assertTrue(message, message.startsWith("node,") && message.split(",").length == 7);
			nodes++;
		}
		assertTrue(nodes > 8);

		connection.send("chunk", "getchunk", new Object[] { "nochunk" });
		IoDataSynchronizer synchronizer = new IoDataSynchronizer();
		IoEngine ioEngine = new IoEngine(null, synchronizer, connection);
		for (long chunk : new long[] { second, first }) {
			IoSyncRequest request = new IoSyncRequest(0, chunk, new Octree(), new ArrayList<>(), 0);
			synchronizer.requestsForIoEngine.add(request);
			ioEngine.ioSyncDataReceiver.receive();
			assertEquals(2, request.status);
			assertEquals(request, synchronizer.requestsForGameEngine.remove(0));
			assertArrayEquals(WorldGenerationTest.blocks(WorldGenerationTest.generate("rebekka", StaticDataManager.decodeChunkPosition(chunk), new ArrayList<>())),
					WorldGenerationTest.blocks(request.octree));
		}
	}
}
