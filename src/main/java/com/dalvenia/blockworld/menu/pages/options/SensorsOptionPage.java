/*
 * Builds a fixed options page with two selectors choosing which sensor axis drives looking
 * left/right and up/down, and two sensitivity selectors for those directions. The sensor selectors
 * store an index into sensorNames as an Integer. A change on either one runs a shared Runnable
 * that resets the control manager's sensor cache. The sensitivity selectors store Float
 * multipliers and reset nothing. Everything is built in the constructor, and the lifecycle methods
 * do nothing.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.userinteraction.UserControlManager;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.InfoBlock;
import com.dalvenia.blockworld.menu.uicomponents.basics.SelectionElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.ArbitraryRenderingCode;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;

/**
 * Options page for looking around with the orientation sensor or the gyroscope. The values are
 * the sensor ids of UserSensorController; 0 is off.
 */
public class SensorsOptionPage extends AbstractPage {

  final LinearLayout layout = new LinearLayout();

  /**
   * Position is the stored value: the loops below add each name with its index, so "Off" is 0 and
   * "Gyroscope Z Inv." is 12. Reordering or inserting a name changes what every later stored id
   * means.
   */
  final String[] sensorNames = {"Off", "Azimuth Tilt", "Azimuth Tilt Inv.", "Pitch Tilt", "Pitch Tilt Inv.", "Roll Tilt", "Roll Tilt Inv.", "Gyroscope X", "Gyroscope X Inv.", "Gyroscope Y", "Gyroscope Y Inv.", "Gyroscope Z", "Gyroscope Z Inv."};

  public SensorsOptionPage(final GameEngine gameEngine) {
    // Drawn first and so beneath the layout; scrollTop is read on each run.
    addUiComponent(new ArbitraryRenderingCode(new Runnable() {
      @Override
      public void run() {
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_options_cell_sensors, 0, 0, 32 * gameEngine.userControlManager.viewWidth, 2 * gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphab_40, 0, 0, gameEngine.userControlManager.viewWidth, gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphaw_10, 0, 7f / 8 * gameEngine.userControlManager.viewHeight + scrollTop, gameEngine.userControlManager.viewWidth, 1024);
      }
    }));

    addUiComponent(layout);
    layout.setMargin(25, 25, 25, 25);

    layout.addUiComponent(new TextParagraph("Sensors", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    // A new sensor choice starts from a fresh tilt reference.
    Runnable resetSensorCache = new Runnable() {
      @Override
      public void run() {
        gameEngine.userControlManager.resetSensorCache();
      }
    };

    layout.addUiComponent(new TextParagraph("Look Left / Right", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // Type 1, so UserControlManager's default must be an int; the loop index i autoboxes to
    // Integer and compares equal to the stored value.
    SelectionElement yawSensorSelector = new SelectionElement(gameEngine, 1, "control_sensor_yaw", UserControlManager.DEFAULT_SENSOR_YAW, 4);
    for (int i = 0; i < sensorNames.length; i++) {
      yawSensorSelector.addOptions(sensorNames[i], i);
    }
    // The same Runnable instance is shared by both sensor selectors; SelectionElement runs it only
    // after the new value is stored, so the reset happens with the new choice in place.
    yawSensorSelector.setOnChangeEvent(resetSensorCache);
    // Placed between the heading and the yaw selector; the pitch selector gets no hint of its own.
    layout.addUiComponent(new InfoBlock("Tilt uses the orientation sensor, Gyroscope the rotation speed of your device. Inv. turns the other way.", "sensors_types"));
    layout.addUiComponent(yawSensorSelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Look Up / Down", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    SelectionElement pitchSensorSelector = new SelectionElement(gameEngine, 1, "control_sensor_pitch", UserControlManager.DEFAULT_SENSOR_PITCH, 4);
    for (int i = 0; i < sensorNames.length; i++) {
      pitchSensorSelector.addOptions(sensorNames[i], i);
    }
    pitchSensorSelector.setOnChangeEvent(resetSensorCache);
    layout.addUiComponent(pitchSensorSelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Sensitivity Left / Right", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // No change Runnable is set, so a sensitivity change does not reset the sensor cache.
    SelectionElement yawSensitivitySelector = new SelectionElement(gameEngine, 2, "control_sensorsensitivity_yaw", 1f, 2);
    addSensitivityOptions(yawSensitivitySelector);
    layout.addUiComponent(yawSensitivitySelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Sensitivity Up / Down", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    SelectionElement pitchSensitivitySelector = new SelectionElement(gameEngine, 2, "control_sensorsensitivity_pitch", 1f, 2);
    addSensitivityOptions(pitchSensitivitySelector);
    layout.addUiComponent(pitchSensitivitySelector);
  }

  /**
   * The steps of the viewing sensitivity on the controls page.
   */
  void addSensitivityOptions(SelectionElement selector) {
    // Eight Float steps; the default 1f of both callers matches the 100% step, so that step is
    // highlighted until a choice is stored.
    selector.addOptions("25%", 0.25f);
    selector.addOptions("50%", 0.5f);
    selector.addOptions("75%", 0.75f);
    selector.addOptions("100%", 1f);
    selector.addOptions("125%", 1.25f);
    selector.addOptions("150%", 1.5f);
    selector.addOptions("200%", 2f);
    selector.addOptions("300%", 3f);
  }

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
