package com.dalvenia.blockworld.io.datastructures.persistence;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.game.datastructures.persistence.util.DesEncrypter;
import com.dalvenia.blockworld.game.datastructures.persistence.util.GzipCompressor;
import com.dalvenia.blockworld.game.datastructures.persistence.util.MemoryEfficientXmlSerializer;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;
import com.dalvenia.blockworld.utils.Logs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * This class takes an Octree and its post map actions and saves them into a chunk file
 * 
 */
public class ChunkSavegameSaver {

	final IoEngine ioEngine;

	public ChunkSavegameSaver(IoEngine ioEngine) {
		this.ioEngine = ioEngine;
	}

	/**
	 * Does nothing when either argument is null. Any exception from writing is logged and not
	 * rethrown.
	 */
	public void saveChunk(File chunkFile, Octree octree, ArrayList<PostMapAction> postMapActions) {
		Logs.v("bwsaving", "[Persistence] Begin with chunk data");

		try {
			if (octree == null || postMapActions == null) {
				Logs.v("bwsaving", "[Persistence] Chunk data is null? LOL");
				return;
			}
			
			writeSaveFile(chunkFile, octree, postMapActions);	
			Logs.v("bwsaving", "[Persistence] Saving chunk data completed");

		} catch (Exception e) {
			// Catch serializing errors, especially.
			Logs.v("bwsaving", "[Persistence] Saving chunk data failed! " + e.getMessage());
		}
	}
	
	/**
	 * The folder is joined without a separator, so it must end with one. For example, "world/" and
	 * 42 give "world/c42.dat".
	 */
	public File getChunkFile(String worldFolder, long chunkCode) {
		return new File(worldFolder + "c" + chunkCode + ".dat");
	}
	
	/**
	 * Writes a savfile from the given octree data
	 * 
	 * @throws Exception 
	 */
	void writeSaveFile(File savegame, Octree octree, ArrayList<PostMapAction> postMapActions) throws Exception {
		// new file called .tmp
		File tmpFile = new File(savegame.getParentFile(), savegame.getName() + ".tmp");
		// Clears leftovers from an earlier run, so createNewFile starts with an empty file.
		tmpFile.delete();
		tmpFile.createNewFile();
		
		BufferedWriter bufferedWriter  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF8"));

		// Write xml file to tmp file
		MemoryEfficientXmlSerializer xmlSerializer = new MemoryEfficientXmlSerializer(bufferedWriter, ioEngine);
		
		xmlSerializer.startTag("Chunk");
		// Version "2" tells the parser to read the "c" surface flag on every node.
		xmlSerializer.attribute("version", "2");

		xmlSerializer.startTag("PostMapActions");
		for (PostMapAction postMapAction : postMapActions) {
			postMapAction.getXmlContent(xmlSerializer);
		}
		
		xmlSerializer.endTag("PostMapActions");
		xmlSerializer.startTag("Octree");
			
		// Write Octree into file
		octree.data.getXmlContent(xmlSerializer);
		
		xmlSerializer.endTag("Octree");
		xmlSerializer.endTag("Chunk");
		xmlSerializer.endDocument();

		// create gzip file called .gz file
		File gzFile = new File(savegame.getParentFile(), savegame.getName() + ".gz");
		gzFile.delete();
		gzFile.createNewFile();
		
		// Zip file
		GzipCompressor.compress(tmpFile, gzFile, ioEngine);
		tmpFile.delete();
		
		// Encrypt file
		DesEncrypter encrypter = new DesEncrypter("GameEngine BlockWorld");
		
		// create encrypted file called .enc
		File encFile = new File(savegame.getParentFile(), savegame.getName() + ".enc");
		// The old chunk file is only touched after the encrypted file is complete. An interrupted
		// save before this point leaves the previous chunk intact.
		encFile.delete();
		encFile.createNewFile();
		
		encrypter.encrypt(new FileInputStream(gzFile), new FileOutputStream(encFile), ioEngine);
		gzFile.delete();
		
		// delete sav file first, if exists
		if (savegame.exists())
			savegame.delete();
		
		encFile.renameTo(savegame);
	}
}
