/*
 * Tests that an edited chunk written through the IO receiver is read back with the edit. Three
 * requests for one chunk go through the synchronizer queue one at a time. The first yields a fresh
 * chunk, which the test then edits. The second carries that edited octree and action list. The
 * third asks for the chunk again, and its blocks and actions must match the edit rather than a new
 * generation.
 */
package com.dalvenia.blockworld.io.datastructures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.world.WorldGenerationTest;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoSyncDataReceiverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anEditedChunkIsSavedAndThenLoadedInsteadOfGeneratedAgain() throws Exception {
		IoDataSynchronizer synchronizer = new IoDataSynchronizer();
		// The seed decides what a newly generated chunk contains, so it must be fixed before the
		// engine is built.
		synchronizer.seed = "alpha".hashCode();
		// Chunk files go into the temporary folder under the w0_ prefix and are deleted after the
		// test.
		synchronizer.baseFilePath = folder.getRoot() + "/w0_";
		IoEngine ioEngine = new IoEngine(null, synchronizer, null);
		// All three requests name this one encoded chunk position.
		long chunk = 3999914000000999997L;
		IoSyncRequest[] requests = new IoSyncRequest[3];
		for (int i = 0; i < 3; i++) {
			// i % 2 gives the types 0, 1, 0. The middle request reuses the first request's octree
			// and action list, so it carries the edit made below.
			requests[i] = new IoSyncRequest(i % 2, chunk, i == 1 ? requests[0].octree : new Octree(),
					i == 1 ? requests[0].postMapActions : new ArrayList<>(), 0);
			synchronizer.requestsForIoEngine.add(requests[i]);
			// receive handles the queued request here on the test thread, so its result is ready
			// on the next line.
			ioEngine.ioSyncDataReceiver.receive();
			if (i == 0) {
				// Level 4 addresses a single block, as in WorldGenerationTest.blocks, so this sets
				// block (1, 2, 3) to id 27, which generation would not be expected to place there.
				requests[0].octree.setValue(1, 2, 3, 4, 27);
				requests[0].postMapActions.add(new PostMapAction(-1, 5, 5, 4, 4));
			}
		}
		assertEquals(2, requests[2].status);
		// The middle request comes back with its octree cleared.
		assertNull(requests[1].octree);
		// Only two of the three requests are handed back to the game engine queue.
		assertEquals(2, synchronizer.requestsForGameEngine.size());
		// The edited block survives, so the third request was read from the file rather than
		// regenerated.
		assertEquals(27, requests[2].octree.getNode(1, 2, 3, 4).value);
		assertEquals(requests[0].postMapActions.size(), requests[2].postMapActions.size());
		assertArrayEquals(WorldGenerationTest.blocks(requests[0].octree), WorldGenerationTest.blocks(requests[2].octree));
	}
}
