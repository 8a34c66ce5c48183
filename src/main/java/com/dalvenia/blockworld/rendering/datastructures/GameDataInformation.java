/*
 * Plain holder of HUD and player state: GameDataReceiver copies every field from
 * renderDataSynchronizer.gameDataInformation into its own instance on each receiveData call, so
 * the defaults below only show until the first copy.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.SelectedObject;
import com.dalvenia.blockworld.synchronizer.datastructures.StatusMessage;

public class GameDataInformation {

	public int gameMode = GameEngine.GAMEMODE_ADVENTURE;
	public boolean showSizeMenu = false;
	public boolean undoAvailable = false;
	public boolean ghostMode = false;
	public float virtualGamepadMoveControllerX = 0.0f;
	public float virtualGamepadMoveControllerY = 0.0f;
	public int selectedInventoryItemIconResource = R.drawable.item_default;
	public int selectedInventoryItemType = 0;
	public SelectedObject selectedObject = null;
	public int selectedPrecision = 0;
	public float processStatus = 0.0f;
	public StatusMessage statusMessage = null;
	public int playerLevel = 1;
	public float playerHealth = 50;
	public float playerMaxHealth = 100;
	public float playerMana = 30;
	public float playerMaxMana = 30;
	public int playerXp = 50;
	public boolean hideMobHudInfo = false;
	/**
	 * Stays null until the first copy. calculateCulling does nothing while it is null, but
	 * drawMeshes and MobRenderer read its fields directly.
	 */
	public RenderingOptions renderingOptions = null;
	
}
