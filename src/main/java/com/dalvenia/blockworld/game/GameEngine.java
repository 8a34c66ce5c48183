/*
 * Acts as the central game object: every manager is a public final field, and most managers
 * receive the engine reference in their constructors, which lets them reach one another through
 * it. The constructor builds them all, then loop runs one game step per iteration forever,
 * bracketed by engineThreadManager.beginLoop and endLoop. Each step reads input, then handles an
 * inactive app, savegame errors, timed pauses and the menu. Otherwise it updates persistence,
 * physics, buffs, player, mobs, particles and loot before extracting geometry and sending data to
 * the render thread. The savegame flags and pauseUntil are public fields that the loop checks on
 * every iteration.
 */
package com.dalvenia.blockworld.game;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.entities.BlockManager;
import com.dalvenia.blockworld.entities.ItemManager;
import com.dalvenia.blockworld.entities.crafting.CraftingManager;
import com.dalvenia.blockworld.game.datastructures.ConfigurationManager;
import com.dalvenia.blockworld.game.datastructures.DataSyncManager;
import com.dalvenia.blockworld.game.datastructures.EngineThreadManager;
import com.dalvenia.blockworld.game.datastructures.GeometryExtractionBroker;
import com.dalvenia.blockworld.game.datastructures.InputEventReceiver;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.LiteSellingManager;
import com.dalvenia.blockworld.game.datastructures.MessageManager;
import com.dalvenia.blockworld.game.datastructures.SoundManager;
import com.dalvenia.blockworld.game.datastructures.VibrationManager;
import com.dalvenia.blockworld.game.datastructures.buffs.BuffManager;
import com.dalvenia.blockworld.game.datastructures.inventory.BuilderModeInventorySupervisor;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryManager;
import com.dalvenia.blockworld.game.datastructures.loot.LootManager;
import com.dalvenia.blockworld.game.datastructures.mobs.MobManager;
import com.dalvenia.blockworld.game.datastructures.particlesystem.ParticleManager;
import com.dalvenia.blockworld.game.datastructures.persistence.PersistenceManager;
import com.dalvenia.blockworld.game.datastructures.physicengine.PhysicEngine;
import com.dalvenia.blockworld.game.datastructures.player.Player;
import com.dalvenia.blockworld.game.datastructures.quest.QuestManager;
import com.dalvenia.blockworld.game.datastructures.quest.statistics.StatisticsManager;
import com.dalvenia.blockworld.game.datastructures.userinteraction.UserControlManager;
import com.dalvenia.blockworld.game.datastructures.userinteraction.undo.UndoManager;
import com.dalvenia.blockworld.game.datastructures.world.StaticDataManager;
import com.dalvenia.blockworld.game.datastructures.world.WorldManager;
import com.dalvenia.blockworld.game.datastructures.world.WorldPreloader;
import com.dalvenia.blockworld.menu.MenuManager;
import com.dalvenia.blockworld.netclient.NetworkConnection;
import com.dalvenia.blockworld.synchronizer.EventDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;
import com.dalvenia.blockworld.utils.Logs;

public class GameEngine {
  public static final boolean is3d = true;
  public static final boolean developerMode = false;
  public static final boolean isFullVersion = false;
  public static final String version = "0.24-beta";
  public static final int GAMEMODE_ADVENTURE = 0;
  public static final int GAMEMODE_BUILDER = 1;
  public final BlockManager blockManager;
  public final ItemManager itemManager;
  public final CraftingManager craftingManager;
  public final WorldManager worldManager;
  public final GeometryExtractionBroker geometryExtractionBroker;
  public final Player player;
  public final EngineThreadManager engineThreadManager;
  public final InputEventReceiver inputEventReceiver;
  public final LicenceManager licenceManager;
  public final VibrationManager vibrationManager;
  public final ConfigurationManager configurationManager;
  public final MenuManager menuManager;
  public final InventoryManager inventoryManager;
  public final UserControlManager userControlManager;
  public final PhysicEngine physicEngine;
  public final RenderDataSynchronizer renderDataSynchronizer;
  public final EventDataSynchronizer eventDataSynchronizer;
  public final IoDataSynchronizer ioDataSynchronizer;
  public final GeoExtractorDataSynchronizer geoExtractorDataSynchronizer;
  public final NetworkConnection connection;
  public final BuffManager buffManager;
  public final PersistenceManager persistenceManager;
  public final LootManager lootManager;
  public final MobManager mobManager;
  public final MessageManager messageManager;
  public final StatisticsManager statisticsManager;
  public final QuestManager questManager;
  public final ParticleManager particleManager;
  public final SoundManager soundManager;
  public final WorldPreloader worldPreloader;
  public final BuilderModeInventorySupervisor builderModeInventorySupervisor;
  public final UndoManager undoManager;
  public final LiteSellingManager liteSellingManager;

  public final DataSyncManager dataSyncManager;

  /**
   * Each iteration acts only on the first set flag among illegalSavegame, modifiedSavegame and
   * errorLoadingSavegame, in that order of priority.
   */
  public boolean illegalSavegame = false;
  public boolean modifiedSavegame = false;
  public boolean errorLoadingSavegame = false;
  public String gameHash = null;
  public int gameMode = GAMEMODE_ADVENTURE;
  /**
   * The loop compares this with System.nanoTime, so it must hold a value from that clock; while it
   * lies ahead, an iteration only receives input.
   */
  public long pauseUntil = 0;
  public String seed    = "rebekka";
  public boolean ghostMode = false;

  /**
   * Configuration
   */
  int secondsPlayedOnStartup = 0;
  /**
   * Total play time is secondsPlayedOnStartup plus the seconds elapsed since this engine was
   * created.
   */
  long timeInMillisOnStartup = System.currentTimeMillis();
  public final Main activity;


  public GameEngine(Main pActivity,
                    RenderDataSynchronizer pRenderDataSynchronizer,
                    EventDataSynchronizer pEventDataSynchronizer,
                    IoDataSynchronizer pIoDataSynchronizer,
                    GeoExtractorDataSynchronizer pGeoExtractorDataSynchronizer,
                    NetworkConnection pConnection) {

    // These managers receive this before activity and the synchronizers are assigned below, so any
    // of their constructors that read those fields would see null; the managers that take the
    // activity are created after it is set.
    blockManager                = new BlockManager();
    itemManager                 = new ItemManager();
    craftingManager             = new CraftingManager();
    worldManager                = new WorldManager(this);
    geometryExtractionBroker    = new GeometryExtractionBroker(this);
    player                      = new Player(this);
    engineThreadManager         = new EngineThreadManager();
    dataSyncManager             = new DataSyncManager(this);
    inputEventReceiver          = new InputEventReceiver(this);
    inventoryManager            = new InventoryManager(this);
    physicEngine                = new PhysicEngine(this);
    buffManager                 = new BuffManager(this);
    persistenceManager          = new PersistenceManager(this);
    lootManager                 = new LootManager(this);
    mobManager                  = new MobManager(this);
    messageManager              = new MessageManager(this);
    statisticsManager           = new StatisticsManager(this);
    questManager                = new QuestManager(this);
    particleManager             = new ParticleManager(this);
    soundManager                = new SoundManager(this);
    worldPreloader              = new WorldPreloader(this);
    builderModeInventorySupervisor  = new BuilderModeInventorySupervisor(this);
    undoManager                 = new UndoManager(this);
    liteSellingManager          = new LiteSellingManager(this);

    activity = pActivity;
    renderDataSynchronizer      = pRenderDataSynchronizer;
    eventDataSynchronizer       = pEventDataSynchronizer;
    ioDataSynchronizer          = pIoDataSynchronizer;
    geoExtractorDataSynchronizer  = pGeoExtractorDataSynchronizer;
    licenceManager              = new LicenceManager(activity);
    vibrationManager            = new VibrationManager(this);
    configurationManager        = new ConfigurationManager(activity);
    menuManager                 = new MenuManager(this);
    connection                  = pConnection;
    userControlManager          = new UserControlManager(this);
    // This is read last because it needs configurationManager; a missing key starts the count at
    // 0.
    secondsPlayedOnStartup      = configurationManager.getInteger("time_played", 0);
  }

  /**
   * Only logs; no setup happens between construction and run.
   */
  public void initialize(){
    Logs.v("bwe", "[E] Initializing Game Engine...");
  }

  /**
   * Blocks the calling thread, because loop has no break or return and ends only if an exception
   * escapes it.
   */
  public void run(){
    Logs.v("bwe", "[E] Starting up Game Engine...");
    //forever loop
    loop();
    Logs.v("bwe", "[E] Game Engine has been stopped...");
  }

  void loop() {
    /**
     * This is the forever loop of the GameEngine
     */
    int loopCounter = 0;
    while(true){
      engineThreadManager.beginLoop();

      /** persist time played every some seconds in configuration */
      if (loopCounter++ == 10) {
        // The post-increment compares the old value, so the save runs when the counter passes 10.
        // For example, 100 stored seconds plus 61,499 ms elapsed gives round(61.499) = 61, which
        // stores 161.
        configurationManager.setInteger("time_played", secondsPlayedOnStartup +
                Math.round((float)(System.currentTimeMillis() - timeInMillisOnStartup) / 1000));
      }
      // This wraps 300 back to 0, so the counter cycles through 0..299 and the save happens once
      // every 300 iterations. Inactive iterations, which each sleep 1.5 s, also count toward this.
      loopCounter %= 300;

      // Input is drained before the activity and pause checks, so events are received even on
      // iterations that skip the game step.
      inputEventReceiver.receiveEvents();

      // While the app is inactive the thread sleeps 1.5 s; continue skips endLoop, so the next
      // pass goes straight back to beginLoop.
      if (!activity.appActive) {
        try {
          Thread.sleep(1500);
        } catch (InterruptedException e) {}
        continue;
      }
      // While a savegame flag is set, no game step runs; instead the message is set, the activity
      // is told to quit, and persistence still runs on each iteration.
      if (illegalSavegame) {
        messageManager.setStatusMessage("Illegal savegame!");
        activity.forceQuit = true;
        persistenceManager.perform();
      } else if (modifiedSavegame) {
        messageManager.setStatusMessage("Savegame corrupted!");
        activity.forceQuit = true;
        persistenceManager.perform();
      } else if (errorLoadingSavegame) {
        messageManager.setStatusMessage("Loading from external memory failed");
        activity.forceQuit = true;
        persistenceManager.perform();
      } else if (pauseUntil <= System.nanoTime()) {

        // An open menu replaces the whole game step, so world, mobs and physics stand still until
        // the menu closes.
        if (menuManager.opened) {
          menuManager.process();
        } else {

          persistenceManager.perform();
          liteSellingManager.perform();

          // Physics runs only once the player's chunk status has reached STATUS_LOADED; until then
          // the loading message is shown and physicEngine.perform is skipped for that step.
          if (worldManager.staticDataManager.getChunkStatus(player.getPlayerChunkCoordinate()) < StaticDataManager.STATUS_LOADED) {
            messageManager.setStatusMessage("Loading World...", 100);
          } else {
            physicEngine.perform(player);
          }

          buffManager.perform();
          // This is computed before the selection below, which is passed player.lookAtX, lookAtY
          // and lookAtZ in the same step.
          player.calculateLookAtVector();
          // Selection is recomputed only when no view controller pointer is held or
          // viewControllerInit is set.
          if (userControlManager.viewControllerPointer == null || userControlManager.viewControllerInit) {
            player.calculateSelectedObject(player.lookAtX, player.lookAtY, player.lookAtZ);
          }
          player.processRecover();
          userControlManager.perform();
          player.updateSelectedMobInfo();
          particleManager.perform();
          mobManager.perform();
          inventoryManager.checkAddHistory();
          lootManager.lootCollector.perform();


          // extract data to graphics engine buffers
          worldManager.perform();
          // Runs after worldManager.perform and before sendGameDataToRenderThread, so the render
          // thread is sent data extracted in this same step.
          geometryExtractionBroker.perform();
          dataSyncManager.sendGameDataToRenderThread();

          vibrationManager.performForceFeedback();

        }
      }
      // Reached on every path except the inactive-app continue, closing the iteration that
      // beginLoop opened.
      engineThreadManager.endLoop();
    }
  }

}
