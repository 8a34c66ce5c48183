/*
 * Builds a menu page whose fixed part is created once in the constructor: a horizontal row with a
 * logo chosen by licence state and the title, a creator line, a grid cell that requests a
 * screenshot, and an empty properties container. Each show clears that container and refills it
 * with key/value rows built from the current player, save slot and memory state, so the figures
 * match the moment the page appears. open, hide and close do nothing.
 */
package com.dalvenia.blockworld.menu.pages.about;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.formulas.XpFormulas;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.ImageElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridCellElement;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridLayout;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Color;

public class AboutPage extends AbstractPage {
	/**
	 * Root layout of the page, with a 25-unit margin on every side.
	 */
	LinearLayout layout = new LinearLayout();
	
	/**
	 * Holds only the rows that addProperty appends, and is emptied at the start of every show.
	 */
	LinearLayout propertiesLayout = new LinearLayout();

	public AboutPage(final GameEngine gameEngine){
		addUiComponent(layout);
		layout.setMargin(25f, 25f, 25f, 25f);
		
		// Version
		LinearLayout overallLayout = new LinearLayout();
		// horizontal flow
		overallLayout.flow = 1;
		layout.addUiComponent(overallLayout);
		
		// The full-version logo or the lite logo, both drawn at 64 by 64.
		ImageElement logoImage = new ImageElement(
		      (LicenceManager.isFullVersion() ? 	R.drawable.menu_logo_blockworld : R.drawable.menu_logo_blockworldlite),
				  64f, 64f);
		overallLayout.addUiComponent(logoImage);
		// Width-only spacer between the logo and the title in the horizontal row.
		overallLayout.addUiComponent(new FreeSpaceElement(30f, 0f));

		TextParagraph titleText = new TextParagraph("BlockWorld", PaintFactory.getPaint(60f), true);
		// Caps the title at 340 units wide.
		titleText.maxWidth = 340f;
		overallLayout.addUiComponent(titleText);

		overallLayout.addUiComponent(new FreeSpaceElement(5f, 0f));
		TextParagraph betaText = new TextParagraph("0.24-beta", PaintFactory.getPaint(20f), true);
		overallLayout.addUiComponent(betaText);
		
		// Height-only spacer that separates the version row from the creator line.
		layout.addUiComponent(new FreeSpaceElement(0f, 30f));
		
		// Creator
		layout.addUiComponent(new TextParagraph("Created 2011 by Jonas Weber", PaintFactory.getPaint(20f), true));
		layout.addUiComponent(new FreeSpaceElement(0f, 30f));
		
		// Actions
		LinearGridLayout menuGrid = new LinearGridLayout();
		layout.addUiComponent(menuGrid);
		
		LinearGridCellElement menuCell = new LinearGridCellElement(2);
		menuCell.backgroundImage = R.drawable.menu_cell_2makescreenshot;
		menuCell.label = "Take Screenshot";
		menuCell.labelBackgroundImage = R.drawable.alphab_100;
		menuCell.setOnClickEvent(new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				// The menu is toggled before the screenshot flags are set.
				gameEngine.menuManager.toggle();
				
				// Both flags are set under the synchronizer's lock, so code reading them under the
				// same lock sees them change together. The watermark option defaults to true when
				// the setting is absent.
				synchronized (gameEngine.renderDataSynchronizer) {
					gameEngine.renderDataSynchronizer.takeScreenshot = true;
					gameEngine.renderDataSynchronizer.takeScreenshotWithWatermark = gameEngine.configurationManager.getBoolean("other_screenshotwatermark", true);
				};
			}
		});
		menuGrid.addCellElement(menuCell);
		
		// Properties
		layout.addUiComponent(new FreeSpaceElement(0f, 35f));
		layout.addUiComponent(propertiesLayout);
	}
	
	/**
	 * Appends one row of two cells, key then value, with black labels, a cell size of 23 and a
	 * text size of 18. Rows build up until show clears the container.
	 */
	void addProperty(String key, String value) {
		LinearGridLayout propertyGrid = new LinearGridLayout();
		propertyGrid.cellSize = 23f;
		propertyGrid.textSize = 18f;
		
		LinearGridCellElement propertyKeyCell = new LinearGridCellElement(8);
		propertyKeyCell.labelColor = Color.BLACK;
		propertyKeyCell.label = key;
		
		LinearGridCellElement propertyValueCell = new LinearGridCellElement(8);
		propertyValueCell.labelColor = Color.BLACK;
		propertyValueCell.label = value;
		
		propertyGrid.addCellElement(propertyKeyCell);
		propertyGrid.addCellElement(propertyValueCell);
		
		propertiesLayout.addUiComponent(propertyGrid);
	}
	
	public void open(GameEngine gameEngine) {}
	/**
	 * Experience is shown as progress within the current level: with level 3, xp 250,
	 * getXpForLevel(3)=200 and getXpForLevel(4)=400, the row reads "50 / 200 XP". Used memory is
	 * total minus free heap, cast to int and then divided by 1024 to give KB.
	 */
	public void show(GameEngine gameEngine) {
		// The menu background is set on each show rather than once in the constructor.
		gameEngine.menuManager.pageController.menuBackground = R.drawable.alphaw_100;
		
		// Without this clear, each show would append another full set of property rows below the
		// old ones.
		propertiesLayout.clearAllUiComponents();
		
		// Version
		addProperty("Version", "0.24-beta");

		// Player level
		addProperty("Player Level", gameEngine.player.level+"");
		
		// Player postion
		addProperty("Player Position", ((int)gameEngine.player.x)+"   "+((int)gameEngine.player.y)+"   "+((int)gameEngine.player.z));
		
		// Player expierience points
		addProperty("Expierience Points", (gameEngine.player.xp-XpFormulas.getXpForLevel(gameEngine.player.level))+" / "+(XpFormulas.getXpForLevel(gameEngine.player.level+1)-XpFormulas.getXpForLevel(gameEngine.player.level))+" XP");

		// Savegame
		addProperty("Game Slot", gameEngine.configurationManager.getInteger("savegame_slot", 1)+" "+(gameEngine.gameMode == GameEngine.GAMEMODE_ADVENTURE ? "(Adventure Mode)" : "(Builder mode)"));
		
		// RAM Usage
		addProperty("Used Memory", (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024+" / "+(int) Runtime.getRuntime().totalMemory()/1024+" KB");
	}
	/**
	 * Nothing to release on hide or close, because the properties are rebuilt on the next show
	 * anyway.
	 */
	public void hide(GameEngine gameEngine) {}
	public void close(GameEngine gameEngine) {}
}
