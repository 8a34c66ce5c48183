package com.dalvenia.blockworld.io.datastructures.mapgenerator.world;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.io.datastructures.persistence.ChunkSavegameLoader;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldGenerationTest {
	final PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/** The block id at every block position of a chunk, x fastest. */
	public static int[] blocks(Octree octree) {
		int[] blocks = new int[4096];
		for (int i = 0; i < 4096; i++) {
			// Level 4 addresses single blocks; i = x + 16y + 256z, so i 273 is block (1, 1, 1).
			blocks[i] = octree.getNode(i & 15, i >> 4 & 15, i >> 8, 4).value;
		}
		return blocks;
	}

	/** The leaves a chunk file keeps: position, block and surface flag of every non-air leaf. */
	static String leaves(Octree octree) {
		StringBuilder out = new StringBuilder();
		for (OctNode node : octree.data.getAllChildren()) {
			if (node.value != 0) {
				out.append(node.getCoordinate()).append('=').append(node.value).append(node.isSurface).append(' ');
			}
		}
		return out.toString();
	}

	public static Octree generate(String seed, Coordinate chunk, ArrayList<PostMapAction> postMapActions) {
		Octree octree = new Octree();
		new WorldMapGenerator(seed.hashCode(), 0).processChunk(null, chunk, octree, postMapActions);
		return octree;
	}

	@Test
	public void playingGeneratesAndSavesTheChunksAroundThePlayerFromTheSeed() {
		phone.start();
		phone.tap("cmd://play/list");
		phone.tap("cmd://play/setseedalpha");
		phone.tap("cmd://play/adventure1");
		final GameEngine engine = phone.engine();
		final File slot = new File(Environment.getExternalStorageDirectory(), ".blockworld/s1");
		// An arithmetic shift floors negatives: the player at (-348, 6, -35) lies in chunk (-22,
		// 0, -3).
		final Coordinate chunk = new Coordinate(-348 >> 4, 6 >> 4, -35 >> 4, -4);
		final File chunkFile = new File(slot, "w0_c" + StaticDataManager.encodeChunkPosition(chunk) + ".dat");
		final java.io.FilenameFilter chunkFiles = (folder, name) -> name.matches("w0_c\\d+\\.dat");
		// At least three chunk files must exist, and the player's chunk must be loaded, before the
		// files are checked.
		assertTrue(phone.waitFor(60000, () -> chunkFile.exists() && slot.list(chunkFiles).length >= 3
				&& engine.worldManager.staticDataManager.getChunkStatus(chunk.getCopy()) >= StaticDataManager.STATUS_LOADED));
		for (String name : slot.list(chunkFiles)) {
			// The 4 characters of "w0_c" and of ".dat" are cut off, leaving the encoded chunk
			// position.
			Coordinate saved = StaticDataManager.decodeChunkPosition(Long.parseLong(name.substring(4, name.length() - 4)));
			// Every saved chunk lies within one chunk of the player's on each axis.
			assertTrue(name, Math.abs(saved.x - chunk.x) <= 1 && Math.abs(saved.y - chunk.y) <= 1 && Math.abs(saved.z - chunk.z) <= 1);
		}

		Octree loaded = new Octree();
		ArrayList<PostMapAction> loadedActions = new ArrayList<>();
		new ChunkSavegameLoader(new IoEngine(null, new IoDataSynchronizer(), null)).loadChunk(chunkFile, loaded, loadedActions);
		ArrayList<PostMapAction> actions = new ArrayList<>();
		Octree generated = generate("alpha", chunk.getCopy(), actions);
		// The saved file must hold exactly what a fresh generation from the same seed gives.
		assertEquals(leaves(generated), leaves(loaded));
		assertEquals(actions.size(), loadedActions.size());
		// The same seed must reproduce the chunk, and another seed must change it.
		assertArrayEquals(blocks(generated), blocks(generate("alpha", chunk.getCopy(), new ArrayList<>())));
		assertFalse(java.util.Arrays.equals(blocks(generated), blocks(generate("beta", chunk.getCopy(), new ArrayList<>()))));
	}

	@Test
	public void theWorldHasGrasslandDesertTreesBushesCactusAndWater() {
		WorldBaseAttribute world = new WorldBaseAttribute("alpha".hashCode());
		// grassland, desert, a tree (trunk under leaves), cactus, water, a bush (leaves on the ground, no trunk near)
		boolean[] found = new boolean[6];
		// Twenty chunks along x at z -3, each in the two layers cy -1 and 0.
		for (int cx = -30; cx < -10; cx++) {
			// Biosphere 4 counts as desert and any other as grassland, sampled at each chunk's
			// centre column at z -40.
			found[world.getBiosphere(cx * 16 + 8, -40) == 4 ? 1 : 0] = true;
			for (int cy = -1; cy <= 0; cy++) {
				int[] b = blocks(generate("alpha", new Coordinate(cx, cy, -3, -4), new ArrayList<>()));
				for (int i = 0; i < 4096; i++) {
					// Neighbours above or below the chunk's top and bottom layers are read as air
					// (0); i ± 16 is the block one higher or lower.
					int above = (i >> 4 & 15) < 15 ? b[i + 16] : 0, below = (i >> 4 & 15) > 0 ? b[i - 16] : 0;
					found[2] |= b[i] == 5 && (above == 4 || above == 31 || above == 32);
					found[3] |= b[i] == 30;
					found[4] |= b[i] == 24;
					found[5] |= b[i] == 4 && (below == 1 || below == 8) && !woodNear(b, i);
				}
			}
		}
		assertArrayEquals(new boolean[] { true, true, true, true, true, true }, found);
	}

	/** A cube split by a mined block and merged again when it is refilled is not left with the surface state it had before. */
	@Test
	public void aCubeMergedAgainIsClassifiedAnew() {
		Octree octree = new Octree();
		// Level 0 fills the whole octree with stone.
		octree.setValue(0, 0, 0, 0, 3);
		octree.setValue(2, 2, 2, 3, 3, false, false, null); // as a chunk file loads it: blocks 4..5 of each axis, deep inside stone
		OctNode cube = octree.getNode(2, 2, 2, 3);
		cube.classifySurfaceState();
		assertFalse(cube.isSurface);
		// Mining splits the cube. The second block lies outside the cube, so air stays beside it
		// after the refill.
		octree.setValue(4, 4, 4, 4, 0); // mined inside the cube
		octree.setValue(6, 4, 4, 4, 0); // and beside it
		octree.setValue(4, 4, 4, 4, 3); // refilled: the cube merges
		// A block-level lookup lands in the merged cube, which must be back at level 3.
		cube = octree.getNode(4, 4, 4, 4);
		assertEquals(3, cube.getCoordinate().level);
		// A null isSurface means the merged cube has not been classified yet. The old false must
		// not carry over.
		if (cube.isSurface == null) {
			cube.classifySurfaceState(); // as the geometry extraction does
		}
		assertTrue("the cube now touches the air beside it", cube.isSurface);
	}

	/** Whether a trunk stands within 3 blocks of the column of i; true near the chunk's edge. */
	static boolean woodNear(int[] blocks, int i) {
		int x = i & 15, z = i >> 8;
		// Columns within 3 of an edge may have trunks in the neighbouring chunk, so they count as
		// near wood.
		if (x < 3 || x > 12 || z < 3 || z > 12) {
			return true;
		}
		for (int j = 0; j < 4096; j++) {
			// Only x and z are compared, so a trunk at any height counts.
			if (blocks[j] == 5 && Math.abs((j & 15) - x) <= 3 && Math.abs((j >> 8) - z) <= 3) {
				return true;
			}
		}
		return false;
	}
}
