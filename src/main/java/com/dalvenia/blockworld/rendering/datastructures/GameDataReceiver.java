/*
 * Copies the per-frame state found in the renderer's shared renderDataSynchronizer into fields
 * that the rest of the render code reads. receiveData holds the synchronizer's lock for the whole
 * pass. It first writes the view size, fps and model-view matrix back to the synchronizer, then
 * runs each receive step in turn. Most steps refill a local list with the synchronizer's elements,
 * which are the same objects and not copies. Messages are instead appended and drained from the
 * source, and a screenshot request is taken once and its flag cleared. MeshManager and MobRenderer
 * then read gameData, mobs and the render options from here.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.loot.LootCollectAnimation;
import com.dalvenia.blockworld.geoextractor.datastructures.ChunkData;
import com.dalvenia.blockworld.menu.MenuInformation;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.CubeMesh;
import com.dalvenia.blockworld.synchronizer.datastructures.CombatMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.NotificationMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.QuickMenuItem;
import com.dalvenia.blockworld.synchronizer.datastructures.TemporaryGeometry;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class GameDataReceiver {
	/**
	 * Final and overwritten field by field, so any reference other code holds to it stays current.
	 */
	public final GameDataInformation gameData = new GameDataInformation();
	public final ArrayList<TemporaryGeometry> temporaryGeometry = new ArrayList<>();
	public final ArrayList<MobRepresentation> mobs = new ArrayList<>();
	public int currentTranslucentMaterial = 0;
	/**
	 * Unlike the lists above, this one and combatMessages are only appended to here and are never
	 * cleared in this class.
	 */
	public ArrayList<NotificationMessage> notificationMessages = new ArrayList<>();
	public ArrayList<CombatMessage> combatMessages = new ArrayList<>();
	public  ArrayList<QuickMenuItem> quickMenuItems = new ArrayList<>();
	public ArrayList<Buff> buffs = new ArrayList<>();
	public MenuInformation menuInformation = null;
	/**
	 * Set to true here once per request from the synchronizer; nothing in this class sets it back.
	 */
	public boolean takeScreenshot = false;
	public boolean takeScreenshotWithWatermark = true;
	public float activeZoom = 1.0f;
	public int playerImage = R.drawable.person_standing;
	public boolean zoomButtonActive = false;
	public final ArrayList<LootCollectAnimation> lootCollectAnimations = new ArrayList<>();

	final OpenGLRenderer renderer;
	
	public GameDataReceiver(OpenGLRenderer pRenderer) {
		renderer = pRenderer;	
	}
	
	/**
	 * Returns true on every path, including after the chunk clear.
	 */
	public boolean receiveData() {
				
		// Taken before the lock and used only when chunks are unbuffered below.
		GL11 gl = renderer.glReference;
		
		synchronized (renderer.renderDataSynchronizer) {
			
			// These writes go the other way, from the renderer to the synchronizer, inside the
			// same lock as the reads.
			renderer.renderDataSynchronizer.viewWidth = renderer.currentWidth;
			renderer.renderDataSynchronizer.viewHeight = renderer.currentHeight;
			renderer.renderDataSynchronizer.currentFps = renderer.currentFps;
			renderer.renderDataSynchronizer.modelViewMatrix = renderer.renderManager.modelViewMatrix;
			
			receivePlayerInformation();
			receiveGameDataObject();
			receiveTemporaryGeometry();
			receiveMobData();
			receiveMenuInformation();
			receiveMessages();
			receiveQuickMenuData();
			receiveLootCollectorAnimations();
			receiveBuffs();
			receiveZoomData();
						
			// The texture reset runs only while no menu is shown, and then only with a 10% chance
			// per call, so it waits about ten calls on average. The flag stays set until a call
			// passes the check. At that point every chunk mesh gets a freshly fetched texture for
			// its block type's resource.
			if (renderer.renderDataSynchronizer.resetTextures) {
				if (renderer.gameDataReceiver.menuInformation == null) {
					if (Math.random() < 0.1) {
						renderer.renderDataSynchronizer.resetTextures = false;
						for (ChunkData chunk : renderer.meshManager.chunks.values()) {
							if (chunk.meshes != null) {
								for (CubeMesh mesh : chunk.meshes) {
									
									//set new texture	
									mesh.setTexture(renderer.textureManager.getTexture(renderer.blockManager.get(mesh.blockType).textureResourceId, false, true, true, true));
									
								}
							}
						}
					}
				}
			}
					
			// All chunk values are copied into trash first because unbufferChunk removes entries
			// from meshManager.chunks, and removing while iterating its values would throw
			// ConcurrentModificationException. unbufferChunk locks renderDataSynchronizer again,
			// which works because this thread already holds that monitor.
			if (renderer.renderDataSynchronizer.clearCurrentMesh) {
				renderer.renderDataSynchronizer.clearCurrentMesh = false;
				ArrayList<ChunkData> trash = new ArrayList<>();
				for (ChunkData chunk : renderer.meshManager.chunks.values()) {
					trash.add(chunk);
				}
				for (ChunkData chunk : trash) {
					renderer.meshManager.unbufferChunk(gl, chunk);
				}
				
				return true;
			}
		
			return true;
		}
	}
	
	private void receiveZoomData() {
		activeZoom = renderer.renderDataSynchronizer.activeZoom;
		zoomButtonActive = renderer.renderDataSynchronizer.zoomButtonActive;
	}

	private void receiveBuffs() {
		buffs.clear();
		for (Buff buff : renderer.renderDataSynchronizer.buffs) {
			buffs.add(buff);
		}
	}

	private void receive2DGameData() {
		playerImage = renderer.renderDataSynchronizer.playerImage;
	}

	/**
	 * Keeps the previous playerInformation when the synchronizer has none, so the render manager
	 * never loses its last known player state.
	 */
	void receivePlayerInformation() {
		if (renderer.renderDataSynchronizer.playerInformation != null) {
			renderer.renderManager.playerInformation = renderer.renderDataSynchronizer.playerInformation;
		}
	}
	
	/**
	 * Each field is copied by hand, so a field added to GameDataInformation is not received until
	 * a line for it is added here.
	 */
	void receiveGameDataObject() {
		
		gameData.gameMode = renderer.renderDataSynchronizer.gameDataInformation.gameMode;
		gameData.showSizeMenu = renderer.renderDataSynchronizer.gameDataInformation.showSizeMenu;
		gameData.undoAvailable = renderer.renderDataSynchronizer.gameDataInformation.undoAvailable;
		gameData.virtualGamepadMoveControllerX = renderer.renderDataSynchronizer.gameDataInformation.virtualGamepadMoveControllerX;
		gameData.virtualGamepadMoveControllerY = renderer.renderDataSynchronizer.gameDataInformation.virtualGamepadMoveControllerY;
		gameData.selectedInventoryItemIconResource = renderer.renderDataSynchronizer.gameDataInformation.selectedInventoryItemIconResource;
		gameData.selectedInventoryItemType = renderer.renderDataSynchronizer.gameDataInformation.selectedInventoryItemType;
		gameData.selectedObject = renderer.renderDataSynchronizer.gameDataInformation.selectedObject;
		gameData.processStatus = renderer.renderDataSynchronizer.gameDataInformation.processStatus;
		gameData.selectedPrecision = renderer.renderDataSynchronizer.gameDataInformation.selectedPrecision;
		gameData.statusMessage = renderer.renderDataSynchronizer.gameDataInformation.statusMessage;
		gameData.playerHealth = renderer.renderDataSynchronizer.gameDataInformation.playerHealth;
		gameData.playerMaxHealth = renderer.renderDataSynchronizer.gameDataInformation.playerMaxHealth;
		gameData.playerMana = renderer.renderDataSynchronizer.gameDataInformation.playerMana;
		gameData.playerMaxMana = renderer.renderDataSynchronizer.gameDataInformation.playerMaxMana;
		gameData.playerXp  = renderer.renderDataSynchronizer.gameDataInformation.playerXp;
		gameData.playerLevel  = renderer.renderDataSynchronizer.gameDataInformation.playerLevel;
		gameData.hideMobHudInfo  = renderer.renderDataSynchronizer.gameDataInformation.hideMobHudInfo;
		gameData.renderingOptions  = renderer.renderDataSynchronizer.gameDataInformation.renderingOptions;
		gameData.ghostMode  = renderer.renderDataSynchronizer.gameDataInformation.ghostMode;
		
	}
	
	void receiveTemporaryGeometry() {
		temporaryGeometry.clear();
		for (TemporaryGeometry item : renderer.renderDataSynchronizer.temporaryGeometry) {
			temporaryGeometry.add(item);
		}
	}

	void receiveMobData() {
		mobs.clear();
		for (MobRepresentation mob : renderer.renderDataSynchronizer.mobs) {
			mobs.add(mob);
		}
	}
	
	/**
	 * The if/else amounts to mirroring the synchronizer's value, null included. GameDataReceiver
	 * uses that null to gate the texture reset.
	 */
	void receiveMenuInformation() {
		if (null != renderer.renderDataSynchronizer.menuInformation) {
			menuInformation = renderer.renderDataSynchronizer.menuInformation;
		} else {
			menuInformation = null;
		}
		// The flag is cleared at the source, so one request leads to exactly one takeScreenshot =
		// true here.
		if (renderer.renderDataSynchronizer.takeScreenshot) {
			renderer.renderDataSynchronizer.takeScreenshot = false;
			takeScreenshotWithWatermark = renderer.renderDataSynchronizer.takeScreenshotWithWatermark ? true : false;
			takeScreenshot = true;
		}
	}
	
	/**
	 * Draining the source after copying means each message is delivered once, even though the
	 * local lists keep growing.
	 */
	void receiveMessages() {
		for (NotificationMessage msg : renderer.renderDataSynchronizer.notificationMessages) {
			notificationMessages.add(msg);
		}
		renderer.renderDataSynchronizer.notificationMessages.clear();
		
		for (CombatMessage msg : renderer.renderDataSynchronizer.combatMessages) {
			combatMessages.add(msg);
		}
		renderer.renderDataSynchronizer.combatMessages.clear();
	}
	
	void receiveQuickMenuData() {
		quickMenuItems.clear();
		for (QuickMenuItem item : renderer.renderDataSynchronizer.quickMenuItems) {
			quickMenuItems.add(item);
		}
	}

	/**
	 * Animations with a timestamp more than 1,000,000,000 ns (one second) old are removed from the
	 * source list. Newer ones are copied. For example, one stamped 1.2 s ago is deleted and one
	 * stamped 0.4 s ago is shown. Removal is deferred to a second loop so the source is not
	 * changed while it is being iterated.
	 */
	void receiveLootCollectorAnimations() {
		lootCollectAnimations.clear();
		ArrayList<LootCollectAnimation> toDelete = new ArrayList<>();
		for (LootCollectAnimation animation : renderer.renderDataSynchronizer.lootCollectionAnimations) {
			if (animation.timestamp < System.nanoTime() - 1000000000) {
				toDelete.add(animation);
			} else {
				lootCollectAnimations.add(animation);
			}
		}

		for (LootCollectAnimation animation : toDelete) {
			renderer.renderDataSynchronizer.lootCollectionAnimations.remove(animation);
		}

	}
	
}
