package com.dalvenia.blockworld.synchronizer;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.loot.LootCollectAnimation;
import com.dalvenia.blockworld.geoextractor.datastructures.ChunkData;
import com.dalvenia.blockworld.menu.MenuInformation;
import com.dalvenia.blockworld.rendering.datastructures.GameDataInformation;
import com.dalvenia.blockworld.rendering.datastructures.MobRepresentation;
import com.dalvenia.blockworld.rendering.datastructures.PlayerInformation;
import com.dalvenia.blockworld.synchronizer.datastructures.CombatMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.NotificationMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.QuickMenuItem;
import com.dalvenia.blockworld.synchronizer.datastructures.TemporaryGeometry;

import java.util.ArrayList;

/**
 * Per-frame snapshot from the game thread to the GL thread, and finished chunk meshes from the
 * geo thread to the GL thread. The GL thread writes back fps, view size and the model-view
 * matrix. Every access holds this object's lock.
 */
public class RenderDataSynchronizer {
	/**
	 * Same defaults as EventDataSynchronizer until the GL thread writes back the real view size.
	 */
	public float viewWidth = 800f;
	public float viewHeight = 480f;
	public int currentFps = 30;
	/** The renderer's own matrix array, not a copy; null until the first frame. */
	public float[] modelViewMatrix = null;

	public boolean resetTextures = false;
	public boolean clearCurrentMesh = false;

	public float activeZoom = 1f;
	public boolean zoomButtonActive = false;

	public ArrayList<Buff> buffs = new ArrayList<Buff>();
	/**
	 * An Android drawable resource id, not an index into a list of images.
	 */
	public int playerImage = R.drawable.person_standing;
	public PlayerInformation playerInformation = null;
	/**
	 * final, so writers change its fields in place; a reference taken once stays the one in use.
	 */
	public final GameDataInformation gameDataInformation = new GameDataInformation();
	public ArrayList<TemporaryGeometry> temporaryGeometry = new ArrayList<TemporaryGeometry>();
	public ArrayList<MobRepresentation> mobs = new ArrayList<MobRepresentation>();
	public MenuInformation menuInformation = null;

	public boolean takeScreenshot = false;
	public boolean takeScreenshotWithWatermark = true;

	/**
	 * These lists are handed over by reference; iterate or change them only while holding this
	 * object's lock, or the other thread may change them mid-loop.
	 */
	public ArrayList<NotificationMessage> notificationMessages = new ArrayList<NotificationMessage>();
	public ArrayList<CombatMessage> combatMessages = new ArrayList<CombatMessage>();
	public ArrayList<QuickMenuItem> quickMenuItems = new ArrayList<QuickMenuItem>();
	public ArrayList<LootCollectAnimation> lootCollectionAnimations = new ArrayList<LootCollectAnimation>();

	/** One-slot mailbox: the geo thread waits while it is full, the GL thread empties it. */
	public ChunkData chunkTransmit = null;
	public ArrayList<Long> unbufferedChunks = new ArrayList<Long>();
}
