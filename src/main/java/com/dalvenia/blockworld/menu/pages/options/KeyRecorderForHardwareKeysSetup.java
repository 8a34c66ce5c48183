package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.UiComponent;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * Invisible and without size. Reports every released key to the hardware keys page, which binds
 * it when a binding is pending. Release is used so that the key's own release does not reach the
 * menu and back handling once the page processes keys again.
 */
public class KeyRecorderForHardwareKeysSetup extends UiComponent {

  final HardwareKeysSetupPage page;

  public KeyRecorderForHardwareKeysSetup(HardwareKeysSetupPage page) {
    this.page = page;
  }

  @Override
  public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
    // Zero size takes no room, but AbstractPage.key still passes it every key event.
    return setBounds(left, top, 0, 0);
  }

  @Override
  public void key(GameEngine gameEngine, PointerEvent event) {
    // Keys come with negative ids; the page gets the key code as a positive number, so id -24 is
    // reported as 24. Action 1 is the release.
    if (event.id < 0 && event.action == 1) {
      page.notifiyRecordedKey(gameEngine, -event.id);
    }
  }
}
