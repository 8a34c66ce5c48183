package com.dalvenia.blockworld.menu.pages;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.menu.pages.about.AboutPage;
import com.dalvenia.blockworld.menu.pages.crafting.CraftingPage;
import com.dalvenia.blockworld.menu.pages.options.OptionsOverviewPage;
import com.dalvenia.blockworld.menu.pages.quest.QuestPage;
import com.dalvenia.blockworld.menu.pages.specialpages.LiteSellingPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridCellElement;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearGridLayout;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * The first page of the menu: one cell for each part of the menu, plus Save and Save & Exit.
 * Sub-pages are built once here and reused.
 */
public class MainMenuPage extends AbstractPage {

	final LinearLayout layout = new LinearLayout();
	final LinearGridLayout menuGrid = new LinearGridLayout();
	final OptionsOverviewPage optionsOverviewPage;
	final CraftingPage craftingPage;
	final QuestPage questPage;
	final AboutPage aboutPage;

	public MainMenuPage(GameEngine gameEngine) {
		// Built before the crafting page, which then lists the recipes in the order this sorts
		// them.
		optionsOverviewPage = new OptionsOverviewPage(gameEngine);
		// These sub-pages are built once. Every click opens the same instance, which openPage
		// scrolls back to its top.
		craftingPage = new CraftingPage(gameEngine);
		questPage = new QuestPage(gameEngine);
		aboutPage = new AboutPage(gameEngine);

		// One layout holds the title, a 35-pixel gap and the grid, with a margin of 25 on every
		// side.
		addUiComponent(layout);
		layout.setMargin(25, 25, 25, 25);

		layout.addUiComponent(new TextParagraph("Menu", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
		layout.addUiComponent(new FreeSpaceElement(0, 35));
		layout.addUiComponent(menuGrid);

		// Cells appear in the grid in the order they are added here.
		addCell(R.drawable.menu_cell_crafting, "Crafting", new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				gameEngine.menuManager.pageController.openPage(craftingPage);
			}
		});
		addCell(R.drawable.menu_cell_quest, "Quests", new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				gameEngine.menuManager.pageController.openPage(questPage);
			}
		});
		addCell(R.drawable.menu_cell_options, "Options", new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				gameEngine.menuManager.pageController.openPage(optionsOverviewPage);
			}
		});
		addCell(R.drawable.menu_cell_save, "Save", new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				// PersistenceManager saves on the next game step, so the menu closes; it reports
				// "Game saved!" or why it refused.
				gameEngine.persistenceManager.requestSave(true);
				// toggle() while open closes the whole menu, not just this page.
				gameEngine.menuManager.toggle();
			}
		});
		addCell(R.drawable.menu_cell_saveexit, "Save & Exit", new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				// A manual save; with closeAfterSave set, PersistenceManager ends the app once it is
				// saved. If saving is refused, it says why and the game goes on.
				gameEngine.inputEventReceiver.closeAfterSave = gameEngine.persistenceManager.requestSave(true);
				gameEngine.menuManager.toggle();
			}
		});
		// Only the lite edition gets this cell, placed before About. Its page is built anew on
		// every click, unlike the other sub-pages.
		if (!LicenceManager.isFullVersion()) {
			addCell(R.drawable.menu_cell_gofull, "Go Full", new EventHandler() {
				@Override
				public void run(GameEngine gameEngine, PointerEvent event) {
					gameEngine.menuManager.pageController.openPage(new LiteSellingPage(gameEngine));
				}
			});
		}
		// About shows the logo of the edition that is running.
		addCell(LicenceManager.isFullVersion() ? R.drawable.menu_logo_blockworld : R.drawable.menu_logo_blockworldlite, "About", new EventHandler() {
			@Override
			public void run(GameEngine gameEngine, PointerEvent event) {
				gameEngine.menuManager.pageController.openPage(aboutPage);
			}
		});
	}

	void addCell(int backgroundImage, String label, EventHandler onClick) {
		LinearGridCellElement cell = new LinearGridCellElement(1);
		cell.backgroundImage = backgroundImage;
		cell.label = label;
		cell.labelBackgroundImage = R.drawable.alphab_100;
		cell.setOnClickEvent(onClick);
		menuGrid.addCellElement(cell);
	}

	/**
	 * Nothing to set up or tear down: the page keeps its layout between openings.
	 */
	@Override
	public void open(GameEngine gameEngine) {
	}

	@Override
	public void show(GameEngine gameEngine) {
		// Pages before this one may have changed it.
		gameEngine.menuManager.pageController.menuBackground = R.drawable.menu_background;
	}

	@Override
	public void hide(GameEngine gameEngine) {
	}

	@Override
	public void close(GameEngine gameEngine) {
	}
}
