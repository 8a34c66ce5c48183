/*
 * Builds a fixed options page of five selectors, each bound to one configuration key, under a
 * heading and a custom-drawn background. The gravity and monster amount selectors hold float
 * multipliers, the monster type selector holds an Integer, and the autosave and watermark
 * selectors hold Booleans. Each selector writes its value on a click and reads it back on every
 * render to highlight the matching option. An InfoBlock sits above the monster type selector and
 * stays gone once closed. The lifecycle methods do nothing.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.mobs.MobManager;
import com.dalvenia.blockworld.game.datastructures.physicengine.PhysicEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.InfoBlock;
import com.dalvenia.blockworld.menu.uicomponents.basics.SelectionElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.ArbitraryRenderingCode;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;

/**
 * Options page for gravity, monsters, autosave and the screenshot watermark. Each selector uses
 * the key, type and default of the code that reads it.
 */
public class GameplayOptionPage extends AbstractPage {

  final LinearLayout layout = new LinearLayout();

  public GameplayOptionPage(final GameEngine gameEngine) {
    // Drawn first and so beneath every selector; the lower band's top includes the current
    // scrollTop on each run.
    addUiComponent(new ArbitraryRenderingCode(new Runnable() {
      @Override
      public void run() {
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_options_cell_gameplay, 0, 0, 32 * gameEngine.userControlManager.viewWidth, 2 * gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphab_40, 0, 0, gameEngine.userControlManager.viewWidth, gameEngine.userControlManager.viewHeight);
        gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphaw_10, 0, 7f / 8 * gameEngine.userControlManager.viewHeight + scrollTop, gameEngine.userControlManager.viewWidth, 1024);
      }
    }));

    addUiComponent(layout);
    layout.setMargin(25, 25, 25, 25);

    layout.addUiComponent(new TextParagraph("Gameplay", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Gravity", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // Multiplies the fall acceleration.
    SelectionElement gravitySelector = new SelectionElement(gameEngine, 2, "game_gravity", PhysicEngine.DEFAULT_GRAVITY, 2);
    // Float values to match type 2. The default comes from PhysicEngine and must be a float, since
    // getValue casts it to Float; if the stored value equals none of these three, no option is
    // highlighted.
    gravitySelector.addOptions("Low", 0.5f);
    gravitySelector.addOptions("Normal", 1f);
    gravitySelector.addOptions("High", 1.5f);
    layout.addUiComponent(gravitySelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Monster Amount", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // The MobManager default is also cast to Float by getValue. None stores 0f, which equals the
    // option value exactly, so it highlights like the others.
    SelectionElement monsterAmountSelector = new SelectionElement(gameEngine, 2, "game_monsteramount", MobManager.DEFAULT_MONSTER_AMOUNT, 2);
    monsterAmountSelector.addOptions("None", 0f);
    monsterAmountSelector.addOptions("Few", 0.5f);
    monsterAmountSelector.addOptions("Normal", 1f);
    monsterAmountSelector.addOptions("Many", 2f);
    layout.addUiComponent(monsterAmountSelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Monster Types", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // Type 1, so the values are Integer; 1 and 0 autobox to Integer and compare equal to what
    // getInteger returns, which keeps the highlight working.
    SelectionElement monsterTypesSelector = new SelectionElement(gameEngine, 1, "game_monstertypes", MobManager.DEFAULT_MONSTERTYPE, 4);
    monsterTypesSelector.addOptions("All Monsters", 1);
    monsterTypesSelector.addOptions("Only Harmless", 0);
    // Added before the selector it explains, so it appears above it; its id makes the closed state
    // stored under "infoblock_gameplay_monstertypes".
    layout.addUiComponent(new InfoBlock("In the Builder Mode only harmless monsters appear.", "gameplay_monstertypes"));
    layout.addUiComponent(monsterTypesSelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Autosave", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // Saving from the menu works either way.
    SelectionElement autosaveSelector = new SelectionElement(gameEngine, 3, "other_autosave", true, 4);
    // Type 3 with default true, so Active is highlighted until Disabled is chosen.
    autosaveSelector.addOptions("Active", true);
    autosaveSelector.addOptions("Disabled", false);
    layout.addUiComponent(autosaveSelector);
    layout.addUiComponent(new FreeSpaceElement(0, 35));

    layout.addUiComponent(new TextParagraph("Screenshot Watermark", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
    // Default true, so Show is highlighted until the key is first set.
    SelectionElement watermarkSelector = new SelectionElement(gameEngine, 3, "other_screenshotwatermark", true, 4);
    watermarkSelector.addOptions("Show", true);
    watermarkSelector.addOptions("Hide", false);
    layout.addUiComponent(watermarkSelector);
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
