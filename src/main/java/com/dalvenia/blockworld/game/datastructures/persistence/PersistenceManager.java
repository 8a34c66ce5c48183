/*
 * Runs the saving and loading of the game once per perform() call. At the first call
 * loadingRequested is already set, so perform() either loads the savegame of the configured slot
 * or sets up a new game. Saves run only after requestSave() has set savingRequested. They are
 * blocked when the loaded data was marked illegal or modified, or failed to load. dataIsSaveable
 * is set only at the end of perform(), and the save check runs before the load step. This means
 * the first call never saves over data that has not been loaded yet.
 */
package com.dalvenia.blockworld.game.datastructures.persistence;

import android.os.Environment;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.persistence.global.GlobalSavegameLoader;
import com.dalvenia.blockworld.game.datastructures.persistence.global.GlobalSavegameSaver;
import net.iharder.Base64;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.utils.Logs;

import java.io.File;

public class PersistenceManager {

	public static final String savegameCode = "GameEngine BlockWorld";

	final GameEngine gameEngine;

	final GlobalSavegameLoader globalSavegameLoader;

	final GlobalSavegameSaver globalSavegameSaver;

	boolean loadingRequested = true;

	boolean savingRequested = false;
	boolean dataIsSaveable = false;

	public PersistenceManager(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
		globalSavegameLoader = new GlobalSavegameLoader(gameEngine);
		globalSavegameSaver = new GlobalSavegameSaver(gameEngine);
	}

	public void perform() {
		// On a close-with-save request, closeAfterSave makes the save step below exit the app. If
		// requestSave() refuses (demo Builder mode, or autosave turned off), the app exits at once
		// without saving.
		if (gameEngine.inputEventReceiver.saveBeforeClose) {
			gameEngine.inputEventReceiver.closeAfterSave = true;
			if (!requestSave(false)) {
				gameEngine.activity.exit();
			}
		}

		// Each flag is checked here; when any blocks the save, savingRequested stays set and the
		// check is repeated on every later call.
		if (!gameEngine.illegalSavegame && !gameEngine.modifiedSavegame && !gameEngine.errorLoadingSavegame && savingRequested && dataIsSaveable) {
			gameEngine.messageManager.setStatusMessage("Saving data...");
			Logs.v("bwg", "BlockWorld starts saving process now");
			globalSavegameSaver.saveGame();
			gameEngine.worldManager.staticDataManager.saveCachedChunks(gameEngine.inputEventReceiver.closeAfterSave);
			gameEngine.messageManager.addNotificationMessage("Game saved!", R.drawable.hud_message_ok);
			Logs.v("bwg", "BlockWorld finished saving process");
			savingRequested = false;
			if (gameEngine.inputEventReceiver.closeAfterSave)
				gameEngine.activity.exit();

			// After each save, the chunk at the player's normalized position is marked
			// STATUS_UNAVAILABLE in chunkStatus, and the spawn point is reset to the player's
			// current position.
			gameEngine.worldManager.staticDataManager.chunkStatus.put(
					StaticDataManager.encodeChunkPosition(
							new Coordinate(gameEngine.player.x, gameEngine.player.y, gameEngine.player.z).normalizeTo(-4)),
					StaticDataManager.STATUS_UNAVAILABLE);
			gameEngine.player.setSpawnPoint();
		}

		if (loadingRequested) {
			
			//Delete savegame in demo builder mode or for slot 999
			if ((LicenceManager.isFullVersion() || (!LicenceManager.isFullVersion() && gameEngine.gameMode != 1)) && gameEngine.configurationManager.getInteger("savegame_slot", 1) != 999) {
			    
			}
			else {
				// Removes every file in the slot folder, so savegameExists() below returns false
				// and a new game is set up. For example, slot 999 always starts fresh.
				final File[] files = getGlobalSavegame().getParentFile().listFiles();
				for (final File file: files)
					file.delete();
			}
			// An active connection always starts a new game and forces mode 1, whatever the
			// configured savegame_gamemode is.
			if (!savegameExists() || gameEngine.connection != null) {//File doesn't exist -> prepare to start new game //File exists but connection gets established -> start new game
				gameEngine.gameMode = gameEngine.configurationManager.getInteger("savegame_gamemode", 0);
				if (gameEngine.connection != null)
					gameEngine.gameMode = 1;
				// Base64 of "bwg" followed by a random double, so each new game gets its own hash;
				// the parser reads it back from the SAVEGAME element.
				gameEngine.gameHash = Base64.encodeBytes(("bwg" + Math.random()).getBytes());
				gameEngine.seed = gameEngine.configurationManager.getString("next_seed", "rebekka");
				gameEngine.worldManager.createPlayerWorldSpawn();

				gameEngine.messageManager.addNotificationMessage("Welcome to BlockWorld", R.drawable.hud_message_smiley);
				if (gameEngine.gameMode == 0) {
					gameEngine.messageManager.addNotificationMessage("Feel free to walk around, dig, build...", R.drawable.hud_message_smiley);
					gameEngine.messageManager.addNotificationMessage("... and kill that damn monsters ;-)", R.drawable.hud_message_smiley);
				} else if (gameEngine.gameMode == 1) {
					gameEngine.messageManager.addNotificationMessage("Feel free to express your creativity!", R.drawable.hud_message_smiley);
					gameEngine.messageManager.addNotificationMessage("You have all available block types.", R.drawable.hud_message_smiley);
					gameEngine.messageManager.addNotificationMessage("Keep JUMP BUTTON pressed to super-jump!", R.drawable.hud_message_smiley);
					if (!LicenceManager.isFullVersion() && gameEngine.gameMode == 1) {
						gameEngine.messageManager.addNotificationMessage("This is a demo! Your world will not be saved.", R.drawable.hud_message_error);
						gameEngine.messageManager.addNotificationMessage("Get the BlockWorld Full Version to enable saving!", R.drawable.hud_message_smiley);
					}
				}
				// Adds the same InventoryObject(1000000) that the parser adds for INVENTORY and
				// the loader adds when loading fails.
				gameEngine.inventoryManager.add(new InventoryObject(1000000));
				if (gameEngine.gameMode == 1) {
					// A new builder game uses a target range of 12; a loaded builder game gets 16
					// in the parser.
					gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).target_range = 12;
					gameEngine.builderModeInventorySupervisor.fillInventory();
				}
			} else {//File exists and no connection was established -> load this savegame
				gameEngine.messageManager.setStatusMessage("Loading game...");
				globalSavegameLoader.loadGame();
				gameEngine.player.setSpawnPoint();
				gameEngine.messageManager.clearStatusMessage();
				gameEngine.messageManager.addNotificationMessage("Savegame loaded!", R.drawable.hud_message_ok);
			}
			loadingRequested = false;
		}
		
		// This runs after both the save and load steps, so by this point a close request from this
		// call has already set closeAfterSave or exited.
		if (gameEngine.inputEventReceiver.saveBeforeClose) {
			synchronized (gameEngine.eventDataSynchronizer) {
				gameEngine.eventDataSynchronizer.saveBeforeClose = false;
			}
		}
		
		dataIsSaveable = true;
	}

	public void requestLoad() {
		loadingRequested = true;
	}

	/**
	 * Returns true only when a save has been queued. Builder mode in the demo never saves and
	 * shows an error instead. Otherwise a save is queued when autosave is on or the request was
	 * made by hand.
	 */
	public boolean requestSave(boolean manualSaveRequest) {
		if (LicenceManager.isFullVersion() || (!LicenceManager.isFullVersion() && gameEngine.gameMode != 1)) {
			if (gameEngine.configurationManager.getBoolean("other_autosave", true) || manualSaveRequest) {
				savingRequested = true;
				return true;
			}
		} else {
			gameEngine.messageManager.addNotificationMessage("Saving in Builder Mode is only available in the Full Version!", R.drawable.hud_message_error);
		}
		return false;
	}

	/**
	 * True only in the MEDIA_MOUNTED state; read-only or removed storage gives false.
	 */
	public static boolean canAccessExternalStorage() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			return true;
		}
		return false;
	}

	/**
	 * For example, slot 3 gives .blockworld/s3/global.dat under external storage. mkdirs creates
	 * the slot folder on every call, so callers can list it or write into it.
	 */
	public File getGlobalSavegame() {
		int slot = gameEngine.configurationManager.getInteger("savegame_slot", 1);
		File globalSavegame = new File(Environment.getExternalStorageDirectory(), ".blockworld/" + getSavegameFolder() + slot + "/global.dat");
		globalSavegame.getParentFile().mkdirs();

		return globalSavegame;
	}

	public static String getSavegameFolder() {
		return "s";
	}

	public boolean savegameExists() {
		return getGlobalSavegame().exists();
	}
}
