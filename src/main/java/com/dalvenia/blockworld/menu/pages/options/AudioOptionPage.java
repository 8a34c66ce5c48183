/*
 * Builds a fixed options page for the sound effect volume: a background drawn by custom code, a
 * heading and one selector that stores a float under its configuration key. All work happens in
 * the constructor, and the four lifecycle methods do nothing. The selector itself reads the
 * configuration on render and writes it on click.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.SelectionElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.ArbitraryRenderingCode;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;

/**
 * Options page for the sound effect volume. SoundManager reads the same key and default.
 */
public class AudioOptionPage extends AbstractPage {

  final LinearLayout layout = new LinearLayout();

  public AudioOptionPage(final GameEngine gameEngine) {
    // Added first, so AbstractPage draws it before, and therefore beneath, the layout. It reads
    // scrollTop on each run, so the lower band's top shifts with the page's current scroll.
    addUiComponent(new ArbitraryRenderingCode(new Runnable() {
      @Override
      public void run() {
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_options_cell_audio, 0, 0, 32 * gameEngine.userControlManager.viewWidth, 2 * gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphab_40, 0, 0, gameEngine.userControlManager.viewWidth, gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphaw_10, 0, 7f / 8 * gameEngine.userControlManager.viewHeight + scrollTop, gameEngine.userControlManager.viewWidth, 1024);
      }
    }));

    addUiComponent(layout);
    layout.setMargin(25, 25, 25, 25);

    layout.addUiComponent(new TextParagraph("Audio", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Sound Effects", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // A volume factor; 0f turns the sound effects off.
    SelectionElement soundVolumeSelector = new SelectionElement(gameEngine, 2, "audio_soundvolume", 1f, 2);
    // Each value is a Float, matching type 2; an int such as 0 would fail the cast in setValue.
    // The default 1f equals the 100% option, so that cell is highlighted until a choice is stored.
    soundVolumeSelector.addOptions("Off", 0f);
    soundVolumeSelector.addOptions("25%", 0.25f);
    soundVolumeSelector.addOptions("50%", 0.5f);
    soundVolumeSelector.addOptions("75%", 0.75f);
    soundVolumeSelector.addOptions("100%", 1f);
    layout.addUiComponent(soundVolumeSelector);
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
