/*
 * Builds the controls settings screen once, in the constructor: a custom-drawn background, then
 * one vertically stacked layout with headings, info blocks, a button that opens a nested
 * hardware-key page, and four selectors. Each selector is tied to a settings key string and a list
 * of label/value pairs. The page keeps no other state and does no work in its lifecycle hooks. The
 * nested HardwareKeysSetupPage is created once here and the same instance is opened on every
 * click.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.basics.InfoBlock;
import com.dalvenia.blockworld.menu.uicomponents.basics.SelectionElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.ArbitraryRenderingCode;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridCellElement;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridLayout;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

public class ControlsOptionPage extends AbstractPage {

  LinearLayout layout = new LinearLayout();
  /**
   * Built together with this page and reused on each click, so its recorded-key state and cell
   * objects last as long as this page does.
   */
  final HardwareKeysSetupPage hardwareKeysSetupPage;

  public ControlsOptionPage(final GameEngine gameEngine) {

    hardwareKeysSetupPage = new HardwareKeysSetupPage(gameEngine);

    // The drawing component is added before the layout, so it runs first and the layout is drawn
    // on top of the background.
    addUiComponent(new ArbitraryRenderingCode(new Runnable() {
      @Override
      public void run() {
        // The first image is stretched to 32 view widths and 2 view heights; the second covers
        // exactly one view.
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_options_cell_controls, 0, 0, gameEngine.userControlManager.viewWidth * 32, 2 * gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphab_40, 0, 0, gameEngine.userControlManager.viewWidth, gameEngine.userControlManager.viewHeight);
        // The strip starts at seven eighths of the view height plus scrollTop. With a view height
        // of 800 and scrollTop 0, it is drawn at y = 700 and is 1024 units tall.
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphaw_10, 0,  7f / 8 * gameEngine.userControlManager.viewHeight + scrollTop, gameEngine.userControlManager.viewWidth, 1024);
      }
    }));

    addUiComponent(layout);

    // All four margins are 25, so every child below is inset equally from each edge.
    layout.setMargin(25, 25, 25, 25);

    layout.addUiComponent(new TextParagraph("Controls", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Hardware Keys", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    layout.addUiComponent(new InfoBlock("Setup the Hardware Keys to use device buttons or a gamepad!", "controls_keys"));
    LinearGridLayout hardwareKeyGrid = new LinearGridLayout();
    hardwareKeyGrid.cellSize = 50;
    // The grid holds a single cell, built with argument 6, the same value the setup page uses for
    // its binding buttons.
    final LinearGridCellElement hardwareKeyButton = new LinearGridCellElement(6);
    hardwareKeyButton.label = "Setup Hardware Keys...";
    hardwareKeyButton.backgroundImage = R.drawable.alphab_50;
    hardwareKeyButton.setOnClickEvent(new EventHandler() {
      @Override
      public void run(GameEngine gameEngine, PointerEvent event) {
        // Opens the page instance stored in the field rather than building a new one, so bindings
        // shown there stay in step between visits.
        gameEngine.menuManager.pageController.openPage(hardwareKeysSetupPage);
      }
    });
    hardwareKeyGrid.addCellElement(hardwareKeyButton);
    layout.addUiComponent(hardwareKeyGrid);

    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Viewing Mode", PaintFactory.getPaint(24, 255, 255, 255, 255), true));

    // The setting "control_view_mode" stores 1 for "Default Viewing" and 0 for "Analog
    // Stick"-like. These are the values passed to addOptions just below, so other code reading
    // this setting must use the same numbers.
    final SelectionElement viewingModeSelector = new SelectionElement(gameEngine, 1, "control_view_mode", 1, 4);
    viewingModeSelector.addOptions("Default Viewing", 1);
    viewingModeSelector.addOptions("\"Analog Stick\"-like", 0);
    layout.addUiComponent(new InfoBlock("Default Viewing exactly takes your finger movement to look around. \"Analog Stick\"-like Viewing performs a continuous rotation around the touch point.", "controls_viewingmodes"));
    layout.addUiComponent(viewingModeSelector);

    layout.addUiComponent(new FreeSpaceElement(0, 15));
    // The axis setting stores a sign, 1f or -1f. A value multiplied by it keeps or flips its
    // direction: a drag of +30 becomes -30 with "Opposite Direction".
    final SelectionElement invertViewingAxisSelector = new SelectionElement(gameEngine, 2, "control_viewinginvertaxis", 1f, 4);
    invertViewingAxisSelector.addOptions("Default Direction", 1f);
    invertViewingAxisSelector.addOptions("Opposite Direction", -1f);
    layout.addUiComponent(new InfoBlock("With Opposite Direction you look to the left when your finger moves to the right.", "controls_viewingmodes2"));
    layout.addUiComponent(invertViewingAxisSelector);

    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Viewing Sensitivity", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // Each option stores its percentage as a factor, so "150%" saves 1.5f and "25%" saves 0.25f.
    // The same label-to-factor rule holds for all eight entries.
    final SelectionElement viewingSensitivitySelector = new SelectionElement(gameEngine, 2, "control_view_sensitivity", 1f, 2);
    viewingSensitivitySelector.addOptions("25%", 0.25f);
    viewingSensitivitySelector.addOptions("50%", 0.5f);
    viewingSensitivitySelector.addOptions("75%", 0.75f);
    viewingSensitivitySelector.addOptions("100%", 1f);
    viewingSensitivitySelector.addOptions("125%", 1.25f);
    viewingSensitivitySelector.addOptions("150%", 1.5f);
    viewingSensitivitySelector.addOptions("200%", 2f);
    viewingSensitivitySelector.addOptions("300%", 3f);
    layout.addUiComponent(new InfoBlock("The Viewing Sensitivity defines how much the game reacts on your input.", "controls_viewingsensitivity"));
    layout.addUiComponent(viewingSensitivitySelector);

    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Vibrations", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // "Off" is stored as 0f, and the other entries follow the same percentage-as-factor rule, so
    // "500%" saves 5f. Unlike the sections above, this selector has no InfoBlock.
    final SelectionElement hapticFeedbackSelector = new SelectionElement(gameEngine, 2, "control_vibrationstrength", 1f, 2);
    hapticFeedbackSelector.addOptions("Off", 0f);
    hapticFeedbackSelector.addOptions("25%", 0.25f);
    hapticFeedbackSelector.addOptions("50%", 0.5f);
    hapticFeedbackSelector.addOptions("100%", 1f);
    hapticFeedbackSelector.addOptions("250%", 2.5f);
    hapticFeedbackSelector.addOptions("500%", 5f);
    layout.addUiComponent(hapticFeedbackSelector);

  }

  /**
   * The open, show, hide and close hooks are empty: nothing here needs refreshing, because every
   * element was set up in the constructor.
   */
  @Override
  public void open(GameEngine gameEngine) {
  }

  @Override
  public void show(GameEngine gameEngine) {
  }

  @Override
  public void hide(GameEngine gameEngine) {
  }

  @Override
  public void close(GameEngine gameEngine) {
  }
}
