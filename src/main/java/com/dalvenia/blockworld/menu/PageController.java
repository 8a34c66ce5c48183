package com.dalvenia.blockworld.menu;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;

import java.util.ArrayList;

/**
 * The stack of open menu pages; the last one is visible. An empty stack closes the menu on the
 * next MenuManager.process().
 */
public class PageController {

	final GameEngine gameEngine;
	final ArrayList<AbstractPage> pages = new ArrayList<AbstractPage>();

	public boolean backButtonEnabled = true;
	/**
	 * A page may change this in show(); MainMenuPage sets it back.
	 */
	public int menuBackground = R.drawable.menu_background;

	public PageController(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	public AbstractPage getCurrentPage() {
		if (pages.isEmpty()) {
			return null;
		}
		return pages.get(pages.size() - 1);
	}

	public void openPage(AbstractPage page) {
		AbstractPage current = getCurrentPage();
		if (current != null) {
			// Only the top page is shown, so it is hidden before the new one goes on top.
			current.hide(gameEngine);
		}
		// Pages are reused, so each one starts at its top again.
		page.scrollTop = 0;
		// open runs before show on every openPage, so a reused page runs open again each time.
		page.open(gameEngine);
		page.show(gameEngine);
		pages.add(page);
	}

	public void back() {
		AbstractPage current = getCurrentPage();
		if (current == null) {
			return;
		}
		// The top page is hidden, then closed. The page below is only shown again, without open.
		current.hide(gameEngine);
		current.close(gameEngine);
		pages.remove(pages.size() - 1);
		current = getCurrentPage();
		if (current != null) {
			current.show(gameEngine);
		}
	}

	public void closeAllPages() {
		AbstractPage current = getCurrentPage();
		if (current != null) {
			current.hide(gameEngine);
		}
		// Pages close from top to bottom, the reverse of opening. Only the top page gets hide,
		// since the others were hidden when they were covered.
		for (int i = pages.size() - 1; i >= 0; i--) {
			pages.get(i).close(gameEngine);
		}
		pages.clear();
	}
}
