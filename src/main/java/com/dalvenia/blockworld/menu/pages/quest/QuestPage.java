/*
 * Lists every quest of the quest manager with its name, description and a state cell, and lets the
 * player complete a quest whose conditions are met. show sets the menu background and calls
 * buildQuests, which rebuilds questsLayout. The state cell is clickable only for a fulfilled quest
 * that is not yet completed; its click calls complete and rebuilds. The constructor builds only
 * the heading.
 */
package com.dalvenia.blockworld.menu.pages.quest;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.quest.GenericQuest;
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
 * Every quest with its description and state. A click on a fulfilled open quest completes it,
 * which pays its reward once.
 */
public class QuestPage extends AbstractPage {

	final LinearLayout layout = new LinearLayout();
	final LinearLayout questsLayout = new LinearLayout();

	public QuestPage(GameEngine gameEngine) {
		addUiComponent(layout);
		layout.setMargin(25, 25, 25, 25);

		layout.addUiComponent(new TextParagraph("Quests", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
		layout.addUiComponent(new FreeSpaceElement(0, 35));
		layout.addUiComponent(questsLayout);
	}

	/**
	 * Rebuilt on every show and after a completion, so the states are current.
	 */
	void buildQuests(GameEngine gameEngine) {
		// Cleared first so each rebuild replaces the list instead of appending to it.
		questsLayout.clearAllUiComponents();
		// The order follows the iteration order of the quests map.
		for (final GenericQuest quest : gameEngine.questManager.quests.values()) {
			questsLayout.addUiComponent(new TextParagraph(quest.name, PaintFactory.getPaint(24, 255, 255, 255, 255), true));
			questsLayout.addUiComponent(new TextParagraph(quest.description, PaintFactory.getPaint(20, 255, 255, 255, 255), false));

			LinearGridLayout grid = new LinearGridLayout();
			grid.cellSize = 50;
			LinearGridCellElement stateCell = new LinearGridCellElement(6);
			// completed is checked before isFulfilled, so a finished quest shows Done and gets no
			// click handler even if it is still fulfilled.
			if (quest.completed) {
				stateCell.label = "Done";
				stateCell.backgroundImage = R.drawable.alphab_50;
			} else if (quest.isFulfilled(gameEngine)) {
				stateCell.label = "Complete Quest!";
				stateCell.backgroundImage = R.drawable.alphag_50;
				stateCell.setOnClickEvent(new EventHandler() {
					@Override
					public void run(GameEngine gameEngine, PointerEvent event) {
						quest.complete(gameEngine);
						// Rebuilt at once so the quest switches to Done and loses its handler,
						// which keeps a second click from completing it again.
						buildQuests(gameEngine);
					}
				});
			} else {
				stateCell.label = "Not done yet";
				stateCell.backgroundImage = R.drawable.alphab_50;
			}
			grid.addCellElement(stateCell);
			questsLayout.addUiComponent(grid);
			questsLayout.addUiComponent(new FreeSpaceElement(0, 25));
		}
	}

	@Override
	public void open(GameEngine gameEngine) {
	}

	@Override
	public void show(GameEngine gameEngine) {
		gameEngine.menuManager.pageController.menuBackground = R.drawable.menu_quest_bg;
		buildQuests(gameEngine);
	}

	@Override
	public void hide(GameEngine gameEngine) {
	}

	@Override
	public void close(GameEngine gameEngine) {
	}
}
