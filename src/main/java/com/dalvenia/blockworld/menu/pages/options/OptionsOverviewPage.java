/*
 * Serves as the options hub. The constructor builds five sub-pages once and a grid of five tiles,
 * and each tile's click handler opens its matching stored page through pageController. The
 * constructor also sorts the crafting manager's recipe list in place. It appends a sensor hint
 * only when the runtime reports more than one processor. The only lifecycle work is in show, which
 * sets the menu background each time the page becomes visible.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.crafting.CraftingRecipeByLevelComparator;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.basics.InfoBlock;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridCellElement;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridLayout;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

import java.util.Collections;

public class OptionsOverviewPage extends AbstractPage {

  LinearLayout layout = new LinearLayout();
  final AudioOptionPage audioOptionPage;
  final PerformanceOptionPage performanceOptionPage;
  final GameplayOptionPage gameplayOptionPage;
  final ControlsOptionPage controlsOptionPage;
  final SensorsOptionPage sensorsOptionPage;

  public OptionsOverviewPage(GameEngine gameEngine) {

    // All five option pages, together with everything they build in their own constructors such as
    // the hardware-key page, are created up front. Opening a tile therefore reuses an existing
    // page and keeps its state.
    audioOptionPage = new AudioOptionPage(gameEngine);
    performanceOptionPage = new PerformanceOptionPage(gameEngine);
    gameplayOptionPage = new GameplayOptionPage(gameEngine);
    controlsOptionPage = new ControlsOptionPage(gameEngine);
    sensorsOptionPage = new SensorsOptionPage(gameEngine);
    // Reorders the shared craftingManager.recipes list in place with the level-based comparator.
    // Any code holding or indexing that list sees the new order after this page is built.
    Collections.sort(gameEngine.craftingManager.recipes, new CraftingRecipeByLevelComparator(gameEngine));

    addUiComponent(layout);

    layout.setMargin(25, 25, 25, 25);

    layout.addUiComponent(new TextParagraph("Options", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
    // Leaves 70 units under the title, twice the gap used between sections on the controls page.
    layout.addUiComponent(new FreeSpaceElement(0, 70));

    LinearGridLayout optionsMenuGrid = new LinearGridLayout();
    layout.addUiComponent(optionsMenuGrid);

    // All five tiles use the same constructor argument, 1, and differ only in their image, label
    // and target page.
    LinearGridCellElement audioCell = new LinearGridCellElement(1);
    audioCell.backgroundImage = R.drawable.menu_options_cell_audio;
    audioCell.label = "Audio";
    // The label gets its own alphab_100 background, drawn apart from the tile image.
    audioCell.labelBackgroundImage = R.drawable.alphab_100;
    audioCell.setOnClickEvent(new EventHandler() {
      @Override
      public void run(GameEngine gameEngine, PointerEvent event) {
        gameEngine.menuManager.pageController.openPage(audioOptionPage);
      }
    });
    optionsMenuGrid.addCellElement(audioCell);

    LinearGridCellElement performanceCell = new LinearGridCellElement(1);
    performanceCell.backgroundImage = R.drawable.menu_options_cell_performance;
    performanceCell.label = "Performance";
    performanceCell.labelBackgroundImage = R.drawable.alphab_100;
    performanceCell.setOnClickEvent(new EventHandler() {
      @Override
      public void run(GameEngine gameEngine, PointerEvent event) {
        gameEngine.menuManager.pageController.openPage(performanceOptionPage);
      }
    });
    optionsMenuGrid.addCellElement(performanceCell);

    LinearGridCellElement gameplayCell = new LinearGridCellElement(1);
    gameplayCell.backgroundImage = R.drawable.menu_options_cell_gameplay;
    gameplayCell.label = "Gameplay";
    gameplayCell.labelBackgroundImage = R.drawable.alphab_100;
    gameplayCell.setOnClickEvent(new EventHandler() {
      @Override
      public void run(GameEngine gameEngine, PointerEvent event) {
        gameEngine.menuManager.pageController.openPage(gameplayOptionPage);
      }
    });
    optionsMenuGrid.addCellElement(gameplayCell);

    LinearGridCellElement controlsCell = new LinearGridCellElement(1);
    controlsCell.backgroundImage = R.drawable.menu_options_cell_controls;
    controlsCell.label = "Controls";
    controlsCell.labelBackgroundImage = R.drawable.alphab_100;
    controlsCell.setOnClickEvent(new EventHandler() {
      @Override
      public void run(GameEngine gameEngine, PointerEvent event) {
        // Each handler reads a final field, so a tile always opens the same page instance built in
        // the constructor.
        gameEngine.menuManager.pageController.openPage(controlsOptionPage);
      }
    });
    optionsMenuGrid.addCellElement(controlsCell);

    LinearGridCellElement sensorsCell = new LinearGridCellElement(1);
    sensorsCell.backgroundImage = R.drawable.menu_options_cell_sensors;
    sensorsCell.label = "Sensors";
    sensorsCell.labelBackgroundImage = R.drawable.alphab_100;
    sensorsCell.setOnClickEvent(new EventHandler() {
      @Override
      public void run(GameEngine gameEngine, PointerEvent event) {
        gameEngine.menuManager.pageController.openPage(sensorsOptionPage);
      }
    });
    optionsMenuGrid.addCellElement(sensorsCell);

    // availableProcessors reports the processors visible to the JVM. A single-core device gets
    // neither the spacer nor the sensor hint.
    if(Runtime.getRuntime().availableProcessors() > 1) {
      layout.addUiComponent(new FreeSpaceElement(0, 30));

      layout.addUiComponent(new InfoBlock("BlockWorld detected that your device is powerful. Enable the gyroscope accelerometer sensor to improve your BlockWorld experience!", "options_accellerometer"));
    }
  }

  @Override
  public void open(GameEngine gameEngine) {
  }

  @Override
  public void show(GameEngine gameEngine) {
    // Set in show rather than open, so the background is applied again whenever this page comes
    // back into view after a sub-page.
    gameEngine.menuManager.pageController.menuBackground = R.drawable.menu_options_background;
  }

  @Override
  public void hide(GameEngine gameEngine) {

  }

  @Override
  public void close(GameEngine gameEngine) {

  }
}
