/*
 * Reads the global savegame back into the game engine. loadGame() resolves the slot file and hands
 * it to readSaveFile(). readSaveFile() decrypts the file into a .unzipped copy, decompresses that
 * into a .readable copy, and parses the copy with GlobalSavegameFileParser. Both copies are
 * deleted afterwards. If any step throws, loadGame() marks the savegame as modified, which stops
 * later saves, and adds the base inventory object so the game can carry on.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.global;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.persistence.PersistenceManager;
import com.dalvenia.blockworld.game.datastructures.persistence.util.DesEncrypter;
import com.dalvenia.blockworld.game.datastructures.persistence.util.GzipCompressor;
import com.dalvenia.blockworld.utils.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GlobalSavegameLoader {
	
	final GameEngine gameEngine;

	public GlobalSavegameLoader(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	public void loadGame() {
		Logs.v("bwe", "[Persistence] Begin with loading global gamestate");
		try {
			// getGlobalSavegame() also creates the slot folder if it is missing, so the temp files
			// below have a place to go.
			final File globalSavegame = gameEngine.persistenceManager.getGlobalSavegame();
			readSaveFile(globalSavegame);
			Logs.v("bwe", "[Persistence] Loading global completed");
		} catch (Exception ex) {
			Logs.v("bwe", "[Persistence] Loading global failed! " + ex.getMessage());
			// A savegame that is damaged or was changed outside the game is never written over,
			// because PersistenceManager.perform() checks modifiedSavegame before saving.
			gameEngine.modifiedSavegame = true;
			// the rest of this game step needs the hand in the inventory
			gameEngine.inventoryManager.add(new InventoryObject(1000000));
		}
	}

	void readSaveFile(File globalSavegame) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError, InvalidKeySpecException,
			NoSuchAlgorithmException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The savegame lives on shared storage, so external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		// Temp copies go next to the savegame; for global.dat they are global.dat.unzipped and
		// global.dat.readable.
		File globalSavegameOUnzipped = new File(globalSavegame.getParent(), globalSavegame.getName() + ".unzipped");
		File globalSavegameReadable = new File(globalSavegame.getParent(), globalSavegame.getName() + ".readable");

		// The key comes from the shared savegameCode constant, so the same value has to be used
		// when the file is saved.
		DesEncrypter encrypter = new DesEncrypter(PersistenceManager.savegameCode);

		Reader reader = null;
		try {
			encrypter.decrypt(new FileInputStream(globalSavegame), new FileOutputStream(globalSavegameOUnzipped), null);
			GzipCompressor.uncompress(globalSavegameOUnzipped, globalSavegameReadable, null);
			// The decrypted copy is removed as soon as the decompressed copy exists. The delete in
			// the finally block then returns false without error.
			globalSavegameOUnzipped.delete();

			// The reader decodes the text as UTF-8 before it reaches the parser.
			reader = new InputStreamReader(new FileInputStream(globalSavegameReadable), "UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			Logs.v("bwtest", "---  BEFORE PARSER");
			saxParser.parse(is, new GlobalSavegameFileParser(gameEngine));
			Logs.v("bwtest", "---  AFTER PARSER");
		} finally {
			// also when reading fails, no readable copy of the savegame stays behind
			if (reader != null)
				reader.close();
			globalSavegameOUnzipped.delete();
			globalSavegameReadable.delete();
		}
	}
}
