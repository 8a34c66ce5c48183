/*
 * Writes the global savegame as an XML document holding engine metadata, player position and
 * stats, completed quests, kill and item statistics, saveable inventory items and active buffs. It
 * then gzips the XML, encrypts the result with DesEncrypter and puts the encrypted file in place
 * of the old save file. Each stage writes a sibling file named after the target: ".tmp" for plain
 * XML, ".gz" for the compressed copy and ".enc" for the encrypted one. On success each of these is
 * deleted once the next stage has read it. The save path comes from the persistence manager, and
 * all engine state is read at the moment saveGame is called.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.global;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.persistence.util.DesEncrypter;
import com.dalvenia.blockworld.game.datastructures.persistence.util.GzipCompressor;
import com.dalvenia.blockworld.game.datastructures.persistence.util.MemoryEfficientXmlSerializer;
import com.dalvenia.blockworld.game.datastructures.quest.GenericQuest;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.InventoryItemStatistic;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.MonsterKillStatistic;
import com.dalvenia.blockworld.utils.Logs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalSavegameSaver {

    /**
     * Engine whose managers and player supply every value written into the save; it is only read
     * here, never modified.
     */
    final GameEngine gameEngine;

    public GlobalSavegameSaver(GameEngine gameEngine) {
        this.gameEngine = gameEngine;
    }

    /**
     * Speichert Spielstand
     */
    public void saveGame() {
        Logs.v("bwe", "[Persistence] Begin with saving global savegame");
        // Any exception thrown by writeSaveFile is caught and only logged with its message, so
        // callers never see a failure. A failure before the final delete-and-rename leaves the
        // existing save file untouched.
        try {
            writeSaveFile(gameEngine.persistenceManager.getGlobalSavegame());
            Logs.v("bwe", "[Persistence] Saving global completed");
        } catch (Exception e) {
            Logs.v("bwe", "[Persistence] Saving global failed! " + e.getMessage());
        }
    }

    void writeSaveFile(File saveFile) throws Exception {
        // Temp file
        File tempSavegame = new File(saveFile.getParentFile(), saveFile.getName() + ".tmp");
        // Removes a leftover ".tmp" from an earlier interrupted save, so the XML always starts
        // from an empty file.
        tempSavegame.delete();
        tempSavegame.createNewFile();

        // Generate
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempSavegame), "UTF8"));
        // A null IoEngine means the serializer performs no cancellation checks while writing.
        MemoryEfficientXmlSerializer serializer = new MemoryEfficientXmlSerializer(out, null);

        // Savegame
        serializer.startTag("Savegame");
        // Attribute values reach the file exactly as given, so gameHash and seed are stored as
        // their string forms.
        serializer.attribute("version", "6");
        serializer.attribute("hash", gameEngine.gameHash);
        serializer.attribute("seed", gameEngine.seed);
        serializer.attribute("mode", String.valueOf(gameEngine.gameMode));
        serializer.attribute("fullversion", String.valueOf(LicenceManager.isFullVersion()));

        // Player
        serializer.startTag("Player");
        serializer.attribute("x", String.valueOf(gameEngine.player.x));
        serializer.attribute("y", String.valueOf(gameEngine.player.y));
        serializer.attribute("z", String.valueOf(gameEngine.player.z));
        serializer.attribute("yaw", String.valueOf(gameEngine.player.yaw));
        serializer.attribute("pitch", String.valueOf(gameEngine.player.pitch));
        serializer.attribute("health", String.valueOf(gameEngine.player.health));
        serializer.attribute("xp", String.valueOf(gameEngine.player.xp));
        serializer.endTag("Player");

        // Quests
        serializer.startTag("Quests");
        // Only completed quests are written, each as an id-only element. Incomplete quests leave
        // no entry, and entries follow the key-set order of the quest map.
        for (Integer questId : gameEngine.questManager.quests.keySet()) {
            GenericQuest quest = gameEngine.questManager.quests.get(questId);
            if (quest.completed) {
                serializer.startTag("CompletedQuest");
                serializer.attribute("id", String.valueOf(quest.questId));
                serializer.endTag("CompletedQuest");
            }
        }
        serializer.endTag("Quests");

        // Statistics
        serializer.startTag("Statistics");

        serializer.startTag("MonsterKillStatistics");
        // One element per monster id, carrying the kill count stored for it.
        for (Integer monsterId : gameEngine.statisticsManager.monsterKillStatistic.keySet()) {
            MonsterKillStatistic monsterKillStatistic = gameEngine.statisticsManager.monsterKillStatistic.get(monsterId);
            serializer.startTag("MonsterKillStatistic");
            serializer.attribute("monsterId", String.valueOf(monsterId));
            serializer.attribute("count", String.valueOf(monsterKillStatistic.count));
            serializer.endTag("MonsterKillStatistic");
        }
        serializer.endTag("MonsterKillStatistics");

        serializer.startTag("InventoryItemStatistics");
        // Each item statistic keeps both the current count and the recorded max.
        for (Integer itemId : gameEngine.statisticsManager.inventoryItemStatistic.keySet()) {
            InventoryItemStatistic inventoryItemStatistic = gameEngine.statisticsManager.inventoryItemStatistic.get(itemId);
            serializer.startTag("InventoryItemStatistic");
            serializer.attribute("itemId", String.valueOf(itemId));
            serializer.attribute("count", String.valueOf(inventoryItemStatistic.count));
            serializer.attribute("max", String.valueOf(inventoryItemStatistic.max));
            serializer.endTag("InventoryItemStatistic");
        }
        serializer.endTag("InventoryItemStatistics");

        serializer.endTag("Statistics");

        // Inventory
        serializer.startTag("Inventory");
        // The selected item and precision are saved as attributes on the Inventory element, ahead
        // of its children.
        serializer.attribute("selected", String.valueOf(gameEngine.inventoryManager.selectedItem));
        serializer.attribute("precision", String.valueOf(gameEngine.inventoryManager.selectedPrecision));
        for (InventoryObject inventoryObject : gameEngine.inventoryManager.list) {
            // Items whose definition has saveable false are skipped. itemManager.get must return a
            // definition for every inventory item id, because it is dereferenced here and a
            // failure aborts the whole save.
            if (gameEngine.itemManager.get(inventoryObject.itemId).saveable) {
                serializer.startTag("InventoryObject");
                serializer.attribute("id", String.valueOf(inventoryObject.itemId));
                serializer.attribute("count", String.valueOf(inventoryObject.count));
                serializer.endTag("InventoryObject");
            }
        }
        serializer.endTag("Inventory");

        // Buffs
        serializer.startTag("Buffs");
        // Every active buff is written, including its remaining timeToLive.
        for (Buff buff : gameEngine.buffManager.buffList) {
            serializer.startTag("buff");
            serializer.attribute("type", String.valueOf(buff.type));
            serializer.attribute("effect", String.valueOf(buff.effect));
            serializer.attribute("timetolive", String.valueOf(buff.timeToLive));
            serializer.endTag("buff");
        }
        serializer.endTag("Buffs");

        // Close document
        serializer.endTag("Savegame");
        // endDocument closes the writer, which flushes the buffered XML into ".tmp". Compressing
        // before this step would read a truncated file.
        serializer.endDocument();

        // Compress
        File compressedSavegame = new File(saveFile.getParentFile(), saveFile.getName() + ".gz");
        compressedSavegame.delete();
        compressedSavegame.createNewFile();
        // Passes no IoEngine, so compression cannot be interrupted.
        GzipCompressor.compress(tempSavegame, compressedSavegame, null);

        // Delete plain xml
        tempSavegame.delete();

        // Encrypt
        DesEncrypter encrypter = new DesEncrypter("GameEngine BlockWorld");
        File encryptedSavegame = new File(saveFile.getParentFile(), saveFile.getName() + ".enc");
        encryptedSavegame.delete();
        encryptedSavegame.createNewFile();
        // encrypt closes both streams itself, so the ".gz" file is released before it is deleted
        // below.
        encrypter.encrypt(new FileInputStream(compressedSavegame), new FileOutputStream(encryptedSavegame), null);

        // Delete gz
        compressedSavegame.delete();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String backupName = formatter.format(new Date());

        // Old savegame delete
        if (saveFile.exists()) {
            saveFile.delete();
        }

        // Create new
        encryptedSavegame.renameTo(saveFile);
    }
}
