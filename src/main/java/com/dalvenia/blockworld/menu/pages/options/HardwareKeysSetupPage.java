/*
 * Lets the user bind each game action to a device key. A row of a label and a button is built for
 * every entry in the parallel keys/keyNames arrays. Clicking a button puts the page into recording
 * mode for that action through activeSetup, and the recorder component passes a captured key code
 * to notifiyRecordedKey. That method rewrites the bindings in userControlManager, redraws every
 * button from the stored codes, and turns processKeys back on. show also redraws the labels, so
 * they reflect current bindings each time the page appears.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.elements.ArbitraryRenderingCode;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridCellElement;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridLayout;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Color;
import com.dalvenia.blockworld.utils.KeyCodeResolver;

import java.util.HashMap;

public class HardwareKeysSetupPage extends AbstractPage {

  LinearLayout layout = new LinearLayout();
  /**
   * Maps each action id to its binding button. This map is the only link from a key id back to its
   * cell, and both label refreshes and duplicate removal iterate over it.
   */
  HashMap<String, LinearGridCellElement> keyCellButtonTable = new HashMap<>();

  /**
   * Holds the action id currently waiting for a key, or null when no binding is in progress.
   * Recorded keys are ignored while it is null.
   */
  String activeSetup = null;

  /**
   * The two arrays pair up by index: keys[i] is stored in settings and keyNames[i] is shown to the
   * user. The loop reads keyNames with indexes taken from keys.length, so both arrays must keep
   * the same length and order.
   */
  final String[] keys = {"menu", "jump", "action", "undo", "move_forward", "move_backward", "move_left", "move_right", "view_up", "view_down", "view_left", "view_right"};
  final String[] keyNames = {"Open Menu", "Jump", "Use Item", "Undo", "Move Forward", "Move Backward", "Move Left", "Move Right", "View Up", "View Down", "View Left", "View Right"};

  public HardwareKeysSetupPage(final GameEngine gameEngine) {

    addUiComponent(new ArbitraryRenderingCode(new Runnable() {
      @Override
      public void run() {
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_options_cell_controls, 0, 0, gameEngine.userControlManager.viewWidth * 32, 2 * gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphab_40, 0, 0, gameEngine.userControlManager.viewWidth, gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphaw_10, 0,  7f / 8 * gameEngine.userControlManager.viewHeight + scrollTop, gameEngine.userControlManager.viewWidth, 1024);
      }
    }));

    // The recorder is handed this page so that captured key codes can reach notifiyRecordedKey. It
    // is added ahead of the layout.
    addUiComponent(new KeyRecorderForHardwareKeysSetup(this));
    addUiComponent(layout);

    layout.setMargin(25, 25, 25, 25);

    layout.addUiComponent(new TextParagraph("Hardware Key Setup", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    for(int i = 0; i < keys.length; i++) {

      final String keyId = keys[i];
      final String keyName = keyNames[i];

      LinearGridLayout grid = new LinearGridLayout();
      grid.cellSize = 50;
      grid.textSize = 23;
      LinearGridCellElement labelCell = new LinearGridCellElement(4);
      labelCell.label = keyName;
      grid.addCellElement(labelCell);

      final LinearGridCellElement buttonCell = new LinearGridCellElement(6);
      // "Undefined" is only an initial text; show replaces it with the stored binding before the
      // page is seen.
      buttonCell.label = "Undefined";
      grid.addCellElement(buttonCell);
      keyCellButtonTable.put(keyId, buttonCell);

      layout.addUiComponent(grid);

      final HardwareKeysSetupPage page = this;
      buttonCell.setOnClickEvent(new EventHandler() {
        @Override
        public void run(GameEngine gameEngine, PointerEvent event) {
          // Passes this row's own cell and id, both captured as finals, so each button starts
          // recording for its own action.
          page.setKey(gameEngine, keyId, buttonCell);
        }
      });
    }
  }

  void setKey(GameEngine gameEngine, String keyId, LinearGridCellElement cell) {
    // key processing stays off until the next key has been recorded
    processKeys = false;
    if(this.activeSetup != null) {
      // restore the active cell's label if exists
      setLabelsForAllCells(gameEngine);
    }
    // Marks the chosen cell with a prompt, a black label and the alphar_100 background until a key
    // arrives. Replacing activeSetup means any earlier pending action simply stops waiting.
    cell.label = "< Press key to bind >";
    cell.labelColor = Color.BLACK;
    cell.backgroundImage = R.drawable.alphar_100;
    activeSetup = keyId;
  }

  void setLabelsForAllCells(GameEngine gameEngine) {
    for(String keyId: keyCellButtonTable.keySet()) {
      // for each key:
      // fetch the keycode from the user controls
      int keyCode = gameEngine.userControlManager.getKeycode(keyId);
      LinearGridCellElement cell = keyCellButtonTable.get(keyId);
      // A stored code of 1 is treated as unbound, the same value notifiyRecordedKey writes when it
      // clears a duplicate. Such a cell gets a grey "Undefined" label; any other code is shown by
      // its resolved key name in white.
      if(keyCode == 1) {
        cell.label = "Undefined";
        cell.labelColor = new Color(150, 150, 150);
      } else {
        cell.label = KeyCodeResolver.getKeyCodeName(keyCode);
        cell.labelColor = Color.WHITE;
      }
      // The background is reset for every cell, which also removes the recording highlight set by
      // setKey.
      cell.backgroundImage = R.drawable.alphab_50;
    }
  }

  public void notifiyRecordedKey(GameEngine gameEngine, int keyCode) {
    if(activeSetup != null) {
      // remove all keycodes which are equal to this key
      for(String keyId: keyCellButtonTable.keySet()) {
        // Clears every action that already uses this code, so one key drives at most one action.
        // For example, if jump holds code 62 and the user binds action to 62, jump is set to 1
        // first and then action gets 62. The active action itself may be cleared here, but it is
        // overwritten on the next line.
        if(keyCode == gameEngine.userControlManager.getKeycode(keyId)) {
          gameEngine.userControlManager.setKeycode(keyId, 1);
        }
      }
      gameEngine.userControlManager.setKeycode(activeSetup, keyCode);
      // The labels are refreshed only after all setKeycode calls, so the cells show the final
      // bindings, including any that were cleared.
      setLabelsForAllCells(gameEngine);
      processKeys = true;
      activeSetup = null;
    }
  }

  @Override
  public void open(GameEngine gameEngine) {
  }

  @Override
  public void show(GameEngine gameEngine) {
    setLabelsForAllCells(gameEngine);
  }

  @Override
  public void hide(GameEngine gameEngine) {
  }

  @Override
  public void close(GameEngine gameEngine) {
  }
}
