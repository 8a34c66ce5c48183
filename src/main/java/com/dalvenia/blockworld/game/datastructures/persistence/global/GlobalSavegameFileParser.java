/*
 * A SAX handler that copies a decoded global savegame into the game engine while the XML is
 * parsed. All data comes from element attributes, so only startElement does any work. SAVEGAME
 * sets the version, mode, hash and seed, and marks a full-version save opened in the demo as
 * illegal. The later elements fill in the player, inventory, buffs, quests and statistics. A
 * missing or malformed attribute throws out of the parse, and GlobalSavegameLoader.loadGame()
 * catches it.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.global;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.InventoryItemStatistic;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.MonsterKillStatistic;
import com.dalvenia.blockworld.utils.Logs;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GlobalSavegameFileParser extends DefaultHandler {

	final GameEngine gameEngine;
	
	/**
	 * Stays -1 until SAVEGAME is seen, so any elements before it are handled as an old (below 5)
	 * savegame.
	 */
	float saveGameVersion = -1;
	
	boolean inWorldTag = false;

	public GlobalSavegameFileParser(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	// Event Handlers
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Logs.v("bwtest", "INFO : localName = " + localName + " / qName = " + qName + " / uri = " + uri);
		Logs.v("bwtest", "Start Element :" + localName);

		// Tag matching compares localName without regard to case; the loader's namespace-aware
		// factory is what fills localName in.
		if (localName.equalsIgnoreCase("SAVEGAME")) {
			saveGameVersion = Float.parseFloat(attributes.getValue("version"));
			gameEngine.gameMode = Integer.parseInt(attributes.getValue("mode"));
			gameEngine.gameHash = attributes.getValue("hash");
			if (saveGameVersion >= 5f) {
				gameEngine.seed = attributes.getValue("seed");
			}
			boolean saveGameFullversion = Boolean.parseBoolean(attributes.getValue("fullversion"));
			// illegalSavegame makes PersistenceManager.perform() skip every later save.
			if (saveGameFullversion && !LicenceManager.isFullVersion()) {
				gameEngine.illegalSavegame = true;
			}
		}

		if (localName.equalsIgnoreCase("PLAYER")) {
			gameEngine.player.x = Float.parseFloat(attributes.getValue("x"));
			gameEngine.player.y = Float.parseFloat(attributes.getValue("y"));
			gameEngine.player.z = Float.parseFloat(attributes.getValue("z"));
			gameEngine.player.yaw = Float.parseFloat(attributes.getValue("yaw"));
			gameEngine.player.pitch = Float.parseFloat(attributes.getValue("pitch"));
			gameEngine.player.health = Float.parseFloat(attributes.getValue("health"));
			gameEngine.player.xp = Integer.parseInt(attributes.getValue("xp"));
			// Version 5 and later savegames store the seed; older ones rebuild the world spawn
			// from the player entry.
			if (saveGameVersion < 5f)
				gameEngine.worldManager.createPlayerWorldSpawn();
		}

		if (localName.equalsIgnoreCase("INVENTORY")) {
			// The base object goes in first, and builder mode then fills the inventory. Only after
			// that are the saved selection and precision applied, so they are not reset by the
			// filling.
			gameEngine.inventoryManager.add(new InventoryObject(1000000));
			if (gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER) {
				gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).target_range = 16;
				gameEngine.builderModeInventorySupervisor.fillInventory();
			}
			gameEngine.inventoryManager.selectedItem = Integer.parseInt(attributes.getValue("selected"));
			gameEngine.inventoryManager.selectedPrecision = Integer.parseInt(attributes.getValue("precision"));
		}

		if (localName.equalsIgnoreCase("BUFF")) {
			gameEngine.buffManager.addBuff(Integer.parseInt(attributes.getValue("type")), Float.parseFloat(attributes.getValue("effect")), Long.parseLong(attributes
					.getValue("timetolive")));
		}

		if (localName.equalsIgnoreCase("INVENTORYOBJECT")) {
			gameEngine.inventoryManager.add(new InventoryObject(Integer.parseInt(attributes.getValue("id")), Float.parseFloat(attributes.getValue("count"))), true);
		}

		if (localName.equalsIgnoreCase("COMPLETEDQUEST")) {
			final int id = Integer.parseInt(attributes.getValue("id"));
			// Quest ids that are unknown to questManager are skipped rather than causing a
			// failure.
			if (gameEngine.questManager.quests.containsKey(id))
				gameEngine.questManager.quests.get(id).completed = true;
		}

		if (localName.equalsIgnoreCase("STATISTICS")) {
			// This clears the statistics, so STATISTICS has to come before its kill and item
			// entries in the file; otherwise those entries are lost.
			gameEngine.statisticsManager.clearAllStatics();
		}

		if (localName.equalsIgnoreCase("MONSTERKILLSTATISTIC")) {
			final int monsterId = Integer.parseInt(attributes.getValue("monsterId"));
			final int count = Integer.parseInt(attributes.getValue("count"));
			// A repeated monsterId replaces the earlier entry rather than adding to its count.
			gameEngine.statisticsManager.monsterKillStatistic.put(monsterId, new MonsterKillStatistic(count));
		}

		if (localName.equalsIgnoreCase("INVENTORYITEMSTATISTIC")) {
			final int itemId = Integer.parseInt(attributes.getValue("itemId"));
			final float count = Float.parseFloat(attributes.getValue("count"));
			final float max = Float.parseFloat(attributes.getValue("max"));
			gameEngine.statisticsManager.inventoryItemStatistic.put(itemId, new InventoryItemStatistic(count, max));
		}
	}

	/**
	 * Intentionally empty: the savegame holds no element text or end-tag data.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	public void characters(char ch[], int start, int length) throws SAXException {
	}
}
