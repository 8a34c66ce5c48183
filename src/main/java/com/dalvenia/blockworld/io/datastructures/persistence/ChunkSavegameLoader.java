/*
 * Loads one chunk file by undoing the saver's steps in reverse: it decrypts into a sibling
 * ".unzipped" file, gunzips that into ".readable", then SAX-parses the result with
 * ChunkSavegameFileParser into the caller's octree and action list. If the octree's version is
 * still below 2 after parsing, it runs a full classification and optimization pass. The finally
 * block removes both intermediate files. loadChunk logs the checked exceptions and returns
 * normally, so a failed load leaves whatever was parsed so far in the structures.
 */
package com.dalvenia.blockworld.io.datastructures.persistence;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.persistence.util.DesEncrypter;
import com.dalvenia.blockworld.game.datastructures.persistence.util.GzipCompressor;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.utils.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class loads an Octree and its post map actions from a chunk file
 *
 */
public class ChunkSavegameLoader {

	/**
	 * The same engine goes to decryption, decompression and the parser, and is used for break
	 * checks between steps.
	 */
	final IoEngine ioEngine;
	
	public ChunkSavegameLoader(IoEngine ioEngine) {
		this.ioEngine = ioEngine;
	}

	/**
	 * Runtime exceptions, such as a NumberFormatException from a bad attribute, are not among the
	 * caught types and reach the caller.
	 */
	public void loadChunk(File chunkFile, Octree octree, ArrayList<PostMapAction> postMapActions) {
		Logs.v("bwloading", "[Persistence] Begin with loading chunk");
		
		try {
			readSaveFile(chunkFile, octree, postMapActions);
			Logs.v("bwloading", "[Persistence] Loading chunk");

		} catch (IOException e) {
			Logs.v("bwloading", "[Persistence] IOException Loading chunk! " + e.getMessage());
		} catch (InvalidKeySpecException e) {
			Logs.v("bwloading", "[Persistence] InvalidKeySpecException Loading chunk! " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Logs.v("bwloading", "[Persistence] NoSuchAlgorithmException Loading chunk! " + e.getMessage());
		} catch (SAXException e) {
			Logs.v("bwloading", "[Persistence] SAXException Loading chunk! " + e.getMessage());
		} catch (ParserConfigurationException e) {
			Logs.v("bwloading", "[Persistence] ParserConfigurationException Loading chunk! " + e.getMessage());
		} catch (FactoryConfigurationError e) {
			Logs.v("bwloading", "[Persistence] FactoryConfigurationError Loading chunk! " + e.getMessage());
		}
	}

	/**
	 * Reads the savefile
	 * 
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
	 */
	void readSaveFile(File savegame, Octree octree, ArrayList<PostMapAction> postMapActions) throws SAXException,
			IOException, ParserConfigurationException, FactoryConfigurationError, InvalidKeySpecException, NoSuchAlgorithmException {
		// Namespace awareness is needed so the handler receives element names in localName.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser saxParser = spf.newSAXParser();

		// Unencrypt
		final File unzippedSavegame = new File(savegame.getParent(), savegame.getName() + ".unzipped");
		// Both work files sit next to the chunk file with a suffix appended, for example c42.dat
		// gives c42.dat.unzipped and c42.dat.readable.
		final File savegamefile = new File(savegame.getParent(), savegame.getName() + ".readable");
		// The passphrase matches the one ChunkSavegameSaver encrypts with, and the two must stay
		// equal or saved chunks can no longer be read.
		DesEncrypter encrypter = new DesEncrypter("GameEngine BlockWorld");
		Reader reader = null;
		try {
			// Decryption comes first because the saver encrypts the gzip output last.
			encrypter.decrypt(new FileInputStream(savegame), new FileOutputStream(unzippedSavegame), ioEngine);
			
			// uncompress file		
			GzipCompressor.uncompress(unzippedSavegame, savegamefile, ioEngine);
			
			// The encrypted intermediate is no longer needed once the readable file exists, and
			// the finally block deletes it again in case an earlier step threw.
			unzippedSavegame.delete();
			// Checking here lets a break stop the load before the costly parse starts.
			ioEngine.checkBreak();
			
			// Parse chunk
			InputStream is = new FileInputStream(savegamefile);
			// The saver writes with a UTF8 writer, so decoding as UTF-8 matches the bytes on disk.
			reader = new InputStreamReader(is, "UTF-8");
			InputSource source = new InputSource(reader);
			source.setEncoding("UTF-8");
			// The handler writes straight into the octree and list, so if the parse throws midway,
			// the elements read before that point stay applied.
			saxParser.parse(source, new ChunkSavegameFileParser(octree, postMapActions, ioEngine));
			
			// Check if this is an old file version
			if (octree.version < 2.f) {
				// Implicitly do classification and compression
				octree.fullClassificationAndOptimization(ioEngine);
			}
		} finally {
			// also when reading fails, the stream is closed and no readable copy stays behind
			if (reader != null)
				reader.close();
			// Repeating the delete covers failures in decrypt or uncompress that happen before the
			// earlier delete runs.
			unzippedSavegame.delete();
			//delete file
			savegamefile.delete();
		}
		// Only reached after a successful parse and cleanup, giving one last chance to stop before
		// the caller uses the data.
		ioEngine.checkBreak();
	}
}
