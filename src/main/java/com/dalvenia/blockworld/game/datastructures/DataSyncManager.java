/*
 * Copies the game thread's state into the shared render synchronizer on each call to
 * sendGameDataToRenderThread, then asks the GL view to draw. Quick-menu entries are built first,
 * outside the lock, into a local list. The player pose, mobs, HUD values, buffs and zoom state are
 * then written while holding the synchronizer's monitor, so the renderer sees one consistent
 * snapshot. The frame rate flows the other way: it is read back into currentFps during the same
 * locked section.
 */
package com.dalvenia.blockworld.game.datastructures;

import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.entities.GenericMob;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.game.datastructures.particlesystem.UnifiedParticle;
import com.dalvenia.blockworld.rendering.datastructures.PlayerInformation;
import com.dalvenia.blockworld.rendering.datastructures.RenderingOptions;
import com.dalvenia.blockworld.rendering.datastructures.Texture;
import com.dalvenia.blockworld.synchronizer.datastructures.QuickMenuItem;

import java.util.ArrayList;

public class DataSyncManager
{
    /**
     * Last frame rate reported by the render side; it starts at 30 until the first sync replaces
     * it.
     */
    public int currentFps = 30;
    /**
     * The same list instance is cleared and refilled on every sync by prepareSelectionHistory and
     * then copied by sendHudData.
     */
    ArrayList<QuickMenuItem> quickMenuItemList = new ArrayList<QuickMenuItem>();
    GameEngine gameEngine;
    GenericItem item;
    InventoryObject inventoryObject;
    QuickMenuItem qmItem;
    OctNode blockAtHeadPosition = null;
    int currentTranslucentMaterial = 0;

    public DataSyncManager(GameEngine gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    public void sendGameDataToRenderThread()
    {
        // Runs before the lock is taken, so the item and inventory lookups happen outside the
        // render monitor; the list it fills is only read by sendHudData below.
        prepareSelectionHistory();
        synchronized (gameEngine.renderDataSynchronizer)
        {


            currentFps = gameEngine.renderDataSynchronizer.currentFps;

            sendPlayerData();
            sendMobData();
            sendHudData();
            sendBuffData();
            sendZoomData();
            disableMenuInformation();


        }

        // Rendering is requested after the monitor is released, so the render thread can take the
        // lock without waiting on this method.
        gameEngine.activity.glView.requestRender();
    }

    void send2dGameData()
    {
        gameEngine.renderDataSynchronizer.playerImage = gameEngine.player.playerImage;
    }


    void sendZoomData()
    {
        gameEngine.renderDataSynchronizer.activeZoom = gameEngine.userControlManager.activeZoom;
        // The button counts as active whenever zoomButtonPointer is non-null.
        gameEngine.renderDataSynchronizer.zoomButtonActive = (gameEngine.userControlManager.zoomButtonPointer!=null);
    }

    void prepareSelectionHistory()
    {
        // Each history entry becomes a QuickMenuItem with its inventory count, or 0 when the item
        // is not in the inventory, and with a flag set when its itemId matches the currently
        // selected item.
        quickMenuItemList.clear();
        for(int i=0; i<gameEngine.inventoryManager.selectionHistory.size();i++)
        {
            item = gameEngine.itemManager.get(gameEngine.inventoryManager.selectionHistory.get(i).itemId);
            inventoryObject = gameEngine.inventoryManager.findObjectInInventory(item.itemId);

            qmItem = new QuickMenuItem(item.name, item.itemId, inventoryObject!=null?inventoryObject.count:0, item.icon, gameEngine.inventoryManager.getSelectedItem().itemId == item.itemId);
            quickMenuItemList.add(qmItem);
        }
    }

    void sendHudData()
    {
        gameEngine.renderDataSynchronizer.gameDataInformation.gameMode = gameEngine.gameMode;
        gameEngine.renderDataSynchronizer.gameDataInformation.showSizeMenu = gameEngine.userControlManager.showSizeMenu;
        gameEngine.renderDataSynchronizer.gameDataInformation.undoAvailable = gameEngine.undoManager.canUndo();
        // A negative move-controller pointer id is replaced by -999 for both coordinates as a
        // sentinel; a null pointer or a non-negative one passes the live controller position
        // through.
        if (gameEngine.userControlManager.moveControllerPointer!= null &&  gameEngine.userControlManager.moveControllerPointer < 0)
        {
            gameEngine.renderDataSynchronizer.gameDataInformation.virtualGamepadMoveControllerX = -999f;
            gameEngine.renderDataSynchronizer.gameDataInformation.virtualGamepadMoveControllerY = -999f;
        }
        else
        {
            gameEngine.renderDataSynchronizer.gameDataInformation.virtualGamepadMoveControllerX = gameEngine.userControlManager.moveControllerX;
            gameEngine.renderDataSynchronizer.gameDataInformation.virtualGamepadMoveControllerY = gameEngine.userControlManager.moveControllerY;
        }
        // Cleared and then refilled, so the renderer's list mirrors this sync's quick menu and
        // never keeps stale entries.
        gameEngine.renderDataSynchronizer.quickMenuItems.clear();


        for(QuickMenuItem qmi : quickMenuItemList)
        {
            gameEngine.renderDataSynchronizer.quickMenuItems.add(qmi);
        }
            // Icon and type come from the item definition of the selected inventory item, not from
            // the inventory object itself.
            gameEngine.renderDataSynchronizer.gameDataInformation.selectedInventoryItemIconResource = gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).icon;
            gameEngine.renderDataSynchronizer.gameDataInformation.selectedInventoryItemType = gameEngine.itemManager.get(gameEngine.inventoryManager.getSelectedItem().itemId).type;


        gameEngine.renderDataSynchronizer.gameDataInformation.selectedObject = gameEngine.player.selectedObject;
        gameEngine.renderDataSynchronizer.gameDataInformation.processStatus = gameEngine.player.processStatus;

        gameEngine.renderDataSynchronizer.gameDataInformation.selectedPrecision = gameEngine.inventoryManager.selectedPrecision;
        gameEngine.renderDataSynchronizer.gameDataInformation.playerHealth = gameEngine.player.health;
        gameEngine.renderDataSynchronizer.gameDataInformation.playerMaxHealth = gameEngine.player.maxHealth;
        gameEngine.renderDataSynchronizer.gameDataInformation.playerMana = gameEngine.player.mana;
        gameEngine.renderDataSynchronizer.gameDataInformation.playerMaxMana = gameEngine.player.maxMana;
        gameEngine.renderDataSynchronizer.gameDataInformation.playerXp = gameEngine.player.xp;
        gameEngine.renderDataSynchronizer.gameDataInformation.playerLevel = gameEngine.player.level;
        gameEngine.renderDataSynchronizer.gameDataInformation.hideMobHudInfo = gameEngine.mobManager.hideMobHudInfo;
        gameEngine.renderDataSynchronizer.gameDataInformation.ghostMode = gameEngine.ghostMode;


            // Samples the block 1.75 units above the player's position to find the material at
            // head height for the rendering options.
            blockAtHeadPosition = gameEngine.worldManager.staticDataManager.getNode(gameEngine.player.x, gameEngine.player.y + 1.75f, gameEngine.player.z,0);
            // Reset on each sync, so it stays 0 unless the head block is water; other block values
            // are never passed on.
            currentTranslucentMaterial = 0;
            if(blockAtHeadPosition!=null)
            {
                if(blockAtHeadPosition.value == UnifiedParticle.MATERIAL_WATER)
                {
                    currentTranslucentMaterial = blockAtHeadPosition.value;
                }
            }


        // A new RenderingOptions object is built on every sync from the configuration; unset keys
        // give a viewing distance of 20, auto-optimization on and the default visual style.
        gameEngine.renderDataSynchronizer.gameDataInformation.renderingOptions = new RenderingOptions
        (
            gameEngine.configurationManager.getInteger("video_viewing_distance",20)
            ,currentTranslucentMaterial
            ,gameEngine.configurationManager.getBoolean("performance_autooptimization",true)
            ,gameEngine.configurationManager.getInteger("performance_visualstyle",Texture.DEFAULT_VISUALSTYLE)

        );
    }

    void sendPlayerData()
    {
        gameEngine.renderDataSynchronizer.playerInformation = new PlayerInformation
        (
            gameEngine.player.x
            , gameEngine.player.y
            , gameEngine.player.z
            , gameEngine.player.pitch
            , gameEngine.player.yaw
            , gameEngine.player.lookAtX
            , gameEngine.player.lookAtY
            , gameEngine.player.lookAtZ
        );
    }
    void sendMobData()
    {
        // Rebuilt from each mob's getRepresentation, so the renderer holds representations rather
        // than the live mob objects.
        gameEngine.renderDataSynchronizer.mobs.clear();
        for(GenericMob mob : gameEngine.mobManager.mobs)
        {
            gameEngine.renderDataSynchronizer.mobs.add(mob.getRepresentation());
        }
    }

    void sendBuffData()
    {
        // Buffs are copied by reference into a cleared list, so the Buff objects themselves are
        // shared with the buff manager.
        gameEngine.renderDataSynchronizer.buffs.clear();
        for(Buff b : gameEngine.buffManager.buffList)
        {
            gameEngine.renderDataSynchronizer.buffs.add(b);
        }
    }

    void disableMenuInformation()
    {
        // Cleared on every game-data sync, so any menu snapshot left in the synchronizer is
        // dropped once gameplay data is sent.
        gameEngine.renderDataSynchronizer.menuInformation = null;
    }
}
