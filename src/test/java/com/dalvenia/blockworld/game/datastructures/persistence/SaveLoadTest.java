/*
 * Checks that a game survives saving and reloading, and that damaged or edited savegames are
 * refused without being overwritten. It also checks that two threads can run GzipCompressor at
 * once. A savegame is gzip-compressed XML encrypted with DesEncrypter under
 * PersistenceManager.savegameCode; edit removes both layers, changes the XML and applies them
 * again. The first test goes through the phone UI and reads slot files from external storage. The
 * second drives the PersistenceManager directly on engines from SoundTest.bareEngine.
 */
package com.dalvenia.blockworld.game.datastructures.persistence;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.KeyEvent;

import com.dalvenia.blockworld.PhoneSession;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.SoundTest;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.persistence.util.*;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.MonsterKillStatistic;

import java.io.*;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.UnaryOperator;

import org.junit.*;
import org.robolectric.shadows.ShadowProcess;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	PhoneSession phone = new PhoneSession();

	@After
	public void close() {
		phone.close();
	}

	/** Decrypts and unzips a savegame, changes its XML and writes it back the same way. */
	static void edit(File file, UnaryOperator<String> edit) throws IOException {
		// Temporary files sit beside the savegame with the suffixes .t and .x. Unpacking decrypts
		// first and then uncompresses, and packing does the same two steps in reverse order.
		File zipped = new File(file + ".t"), xml = new File(file + ".x");
		new DesEncrypter(PersistenceManager.savegameCode).decrypt(new FileInputStream(file), new FileOutputStream(zipped), null);
		GzipCompressor.uncompress(zipped, xml, null);
		// The XML is read and written back as UTF-8.
		Files.write(xml.toPath(), edit.apply(new String(Files.readAllBytes(xml.toPath()), "UTF-8")).getBytes("UTF-8"));
		GzipCompressor.compress(xml, zipped, null);
		new DesEncrypter(PersistenceManager.savegameCode).encrypt(new FileInputStream(zipped), new FileOutputStream(file), null);
	}

	/** Starts slot 1 and opens the menu: the game thread then only runs the menu, so the test may use the engine. */
	GameEngine startWithMenu() {
		// The session is assigned to the field so that close after the test releases this one.
		phone = SoundTest.startGame(new PhoneSession().start());
		phone.key(KeyEvent.KEYCODE_MENU, 60);
		// The Save & Exit entry appearing within 10 s shows that the menu is open.
		assertTrue(phone.waitFor(10000, () -> phone.menuTexts().contains("Save & Exit")));
		return phone.engine();
	}

	@Test
	public void saveAndExitThenTheSlotComesBackAndATamperedOneIsRefused() throws IOException {
		GameEngine engine = startWithMenu();
		// Each value set here is distinct from its default, so the reload below can tell whether
		// it was restored.
		engine.player.yaw = 123;
		engine.inventoryManager.add(new InventoryObject(3, 3.5f));
		engine.questManager.quests.get(1).completed = true;
		engine.statisticsManager.monsterKillStatistic.put(8, new MonsterKillStatistic(2));
		engine.buffManager.addBuff(Buff.BUFFCLASS_POWERREGENERATION, 2f, 120000000000L);
		assertTrue(engine.worldManager.staticDataManager.setValue(-340, 7, -40, 0, 3)); // sand to stone
		// With autosave off, the file can only come from the explicit Save & Exit.
		engine.configurationManager.setBoolean("other_autosave", false); // a manual save all the same
		SoundTest.tapMenu(phone, "Save & Exit");
		File global = new File(Environment.getExternalStorageDirectory(), ".blockworld/s1/global.dat");
		assertTrue(phone.waitFor(20000, () -> phone.screen().contains("Game saved!")));
		// ShadowProcess records the kill; clearing it keeps the next session's check from seeing
		// it.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())); // then the app ended
		ShadowProcess.clearKilledProcesses();
		byte[] saved = Files.readAllBytes(global.toPath());
		// ISO-8859-1 maps each byte to one char, so this searches the raw bytes for the XML root
		// name.
		assertFalse(new String(saved, "ISO-8859-1").contains("Savegame")); // encrypted
		phone.close();

		// The second start loads slot 1 from the file written above.
		engine = startWithMenu();
		assertEquals(123, engine.player.yaw, 0);
		assertEquals(3.5f, engine.inventoryManager.findObjectInInventory(3).count, 0);
		assertTrue(engine.questManager.quests.get(1).completed && !engine.questManager.quests.get(2).completed);
		assertEquals(2, engine.statisticsManager.monsterKillStatistic.get(8).count);
		assertEquals(2f, engine.buffManager.buffList.get(0).effect, 0);
		// The remaining time must still be above 100000000000 of the 120000000000 given.
		assertTrue(engine.buffManager.buffList.get(0).timeToLive > 100000000000L);
		assertEquals(3, engine.worldManager.staticDataManager.getNode(-340, 7, -40, 0).value);
		phone.close();

		// XOR with 0x5a changes bits in byte 40 of the encrypted file, which is then written back.
		saved[40] ^= 0x5a;
		Files.write(global.toPath(), saved);
		// A plain start without startGame, so the play link is tapped directly and the load error
		// can be read.
		phone = new PhoneSession().start();
		phone.tap("cmd://play/adventure1");
		assertTrue(phone.waitFor(30000, () -> phone.screen().contains("status: Savegame corrupted!")));
	}

	@Test
	public void liteBuilderModeDoesNotSaveAndBadSavegamesAreNeitherTakenNorOverwritten() throws Exception {
		GameEngine engine = SoundTest.bareEngine();
		// In builder mode requestSave(true) returns false.
		engine.gameMode = GameEngine.GAMEMODE_BUILDER;
		assertFalse(engine.persistenceManager.requestSave(true));
		engine.gameMode = GameEngine.GAMEMODE_ADVENTURE;
		engine.gameHash = "aGFzaA==";
		engine.player.x = 12.5f;
		// Player x 12.5 is the marker that the loads below check for.
		engine.persistenceManager.globalSavegameSaver.saveGame();
		File global = engine.persistenceManager.getGlobalSavegame();
		// The file still decrypts, but its XML now claims fullversion true. It is flagged illegal
		// rather than modified, and its data is still loaded.
		edit(global, xml -> xml.replace("fullversion=\"false\"", "fullversion=\"true\""));
		GameEngine loaded = SoundTest.bareEngine();
		loaded.persistenceManager.perform();
		assertTrue(loaded.illegalSavegame && !loaded.modifiedSavegame);
		assertEquals(12.5f, loaded.player.x, 0);

		byte[] corrupted = Files.readAllBytes(global.toPath());
		// Damaging byte 20 of the encrypted file marks the load as modified, and x keeps its
		// default of 0.
		corrupted[20] ^= 0x5a;
		Files.write(global.toPath(), corrupted);
		loaded = SoundTest.bareEngine();
		loaded.persistenceManager.perform();
		assertTrue(loaded.modifiedSavegame);
		assertEquals(0f, loaded.player.x, 0);
		assertEquals(1000000, loaded.inventoryManager.getSelectedItem().itemId); // the game step goes on with the hand
		loaded.inputEventReceiver.saveBeforeClose = true; // leaving: autosave on exit
		// The exit autosave runs, but the damaged file stays byte for byte as it was.
		loaded.persistenceManager.perform();
		assertArrayEquals(corrupted, Files.readAllBytes(global.toPath()));
	}

	/** The game thread packs global.dat while the IO thread packs chunk files: neither may spoil the other. */
	@Test
	public void twoThreadsPackAtTheSameTime() throws Exception {
		// Two 2,000,000-byte blocks of random data, seeded 0 and 1 so that runs repeat.
		byte[][] data = new byte[2][2000000];
		Thread[] threads = new Thread[2];
		for (int t = 0; t < 2; t++) {
			new Random(t).nextBytes(data[t]);
			File file = new File(Environment.getExternalStorageDirectory(), "pack" + t);
			Files.write(file.toPath(), data[t]);
			// Each thread compresses its file and then uncompresses it back over the same file, so
			// any mix-up between the threads changes the bytes.
			threads[t] = new Thread(() -> {
				try {
					GzipCompressor.compress(file, new File(file + ".gz"), null);
					GzipCompressor.uncompress(new File(file + ".gz"), file, null);
				} catch (IOException e) {
					// A Runnable cannot throw the checked IOException, so it is wrapped in an
					// unchecked one.
					throw new UncheckedIOException(e);
				}
			});
			threads[t].start();
		}
		for (int t = 0; t < 2; t++) {
			// Joining first ensures the thread has finished writing before its file is compared.
			threads[t].join();
			assertArrayEquals(data[t], Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pack" + t).toPath()));
		}
	}
}
