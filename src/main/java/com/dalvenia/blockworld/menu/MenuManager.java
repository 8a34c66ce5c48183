package com.dalvenia.blockworld.menu;

import android.view.KeyEvent;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.pages.MainMenuPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Logs;

import java.util.ArrayList;

/**
 * The in-game menu. While it is opened, GameEngine calls process() instead of the game step: it
 * takes the input events, passes them to the visible page and publishes a new MenuInformation
 * for the GL thread.
 */
public class MenuManager {

	/**
	 * In pixels. A touch that moves more than 10 on either axis becomes a scroll and no longer
	 * clicks.
	 */
	static final float DRAG_THRESHOLD = 10f;
	/**
	 * The back button is a square in the top right corner. Touch y counts from the top and drawing
	 * y from the bottom, which is why click and publish test it differently.
	 */
	static final float BACKBUTTON_SIZE = 64f;

	final GameEngine gameEngine;

	public boolean opened = false;
	public final PageController pageController;
	public final MenuRenderer menuRenderer = new MenuRenderer();

	/**
	 * Built on the first toggle(), since gameEngine.menuManager and userControlManager are not
	 * assigned yet while this constructor runs.
	 */
	MainMenuPage mainMenuPage = null;

	/**
	 * Only the first pointer down is followed. Other pointers are ignored until it is lifted.
	 */
	Integer touchPointer = null;
	float touchDownX = 0;
	float touchDownY = 0;
	/**
	 * The y of the last scroll step, so each move scrolls by its own delta only.
	 */
	float touchLastY = 0;
	boolean dragging = false;

	public MenuManager(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
		pageController = new PageController(gameEngine);
	}

	/**
	 * When the menu is open, this closes every page, not only the visible one.
	 */
	public void toggle() {
		if (opened) {
			close();
		} else {
			if (mainMenuPage == null) {
				mainMenuPage = new MainMenuPage(gameEngine);
			}
			open(mainMenuPage);
		}
	}

	public void toggle(AbstractPage page) {
		if (opened) {
			close();
		} else {
			open(page);
		}
	}

	void open(AbstractPage page) {
		Logs.v("bwg", "Menu opened");
		// A key or button held while the menu opens would stay latched: the menu eats its release.
		gameEngine.userControlManager.clearAllPointerIds();
		// A touch begun before the menu opened is forgotten, so its release does not click.
		touchPointer = null;
		pageController.backButtonEnabled = true;
		pageController.openPage(page);
		opened = true;
	}

	void close() {
		Logs.v("bwg", "Menu closed");
		pageController.closeAllPages();
		opened = false;
		pageController.backButtonEnabled = true;
		gameEngine.userControlManager.clearAllPointerIds();
		// Pointer ids are cleared again, so a touch still down from the menu does not act in the
		// game.
		gameEngine.userControlManager.resetSensorCache();
	}

	public void process() {
		// The whole queue is taken in one batch; nothing is carried over to the next frame.
		ArrayList<PointerEvent> events = new ArrayList<PointerEvent>(gameEngine.inputEventReceiver.pointerEvents);
		gameEngine.inputEventReceiver.pointerEvents.clear();

		for (PointerEvent event : events) {
			AbstractPage page = pageController.getCurrentPage();
			// Read again for every event, since an earlier event may have opened a page, gone back
			// or closed the menu. The rest of the batch is then dropped.
			if (!opened || page == null) {
				break;
			}
			// Key events carry the key code negated in id.
			if (event.id < 0) {
				processKey(page, event);
			} else {
				processTouch(page, event);
			}
		}

		// back() on the first page and closeAllPages() leave the stack empty.
		if (opened && pageController.getCurrentPage() == null) {
			close();
		}
		// Published on every frame while open, even without input.
		if (opened) {
			publish();
		}
	}

	void processKey(AbstractPage page, PointerEvent event) {
		// Sampled before the page sees the event: the key that ends a key recording must not
		// also act as menu or back key.
		boolean handleGlobal = page.processKeys && pageController.backButtonEnabled;
		page.key(gameEngine, event);
		// Action 1 is the release, so global keys act on key up.
		if (handleGlobal && event.action == 1) {
			int keyCode = -event.id;
			if (keyCode == gameEngine.userControlManager.getKeycode("menu")) {
				toggle();
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				pageController.back();
			}
		}
	}

	void processTouch(AbstractPage page, PointerEvent event) {
		// Action 2 starts a touch, 3 moves it and 1 lifts it.
		if (event.action == 2) {
			if (touchPointer == null) {
				touchPointer = event.id;
				touchDownX = event.x;
				touchDownY = event.y;
				touchLastY = event.y;
				dragging = false;
			}
		} else if (touchPointer != null && touchPointer == event.id) {
			if (event.action == 3) {
				// Measured from the down point, so slow movement still starts a drag. Once
				// dragging, it stays a drag until the lift.
				if (!dragging && (Math.abs(event.x - touchDownX) > DRAG_THRESHOLD || Math.abs(event.y - touchDownY) > DRAG_THRESHOLD)) {
					dragging = true;
				}
				if (dragging) {
					// Moving toward smaller y raises scrollTop by the same amount: 300 to 280
					// scrolls by 20.
					page.scrollTop += touchLastY - event.y;
					clampScrollTop(page);
					touchLastY = event.y;
				}
			} else if (event.action == 1) {
				// The pointer is freed before the click, so a page opened by the click starts with
				// no touch in progress.
				touchPointer = null;
				if (!dragging) {
					click(page, event);
				}
			}
		}
	}

	void click(AbstractPage page, PointerEvent event) {
		float viewWidth = gameEngine.userControlManager.viewWidth;
		// Tested before the page, so the button wins over any content beneath it.
		if (pageController.backButtonEnabled && event.x >= viewWidth - BACKBUTTON_SIZE && event.y <= BACKBUTTON_SIZE) {
			pageController.back();
			return;
		}
		// A page opened earlier in this batch has not been laid out yet.
		page.layout(gameEngine, viewWidth);
		// Page y includes the scroll: with scrollTop 120, a touch at y 50 hits content at 170.
		page.click(gameEngine, event, event.x, event.y + page.scrollTop);
	}

	void clampScrollTop(AbstractPage page) {
		// Content shorter than the view gives 0, so it cannot scroll. Content 1500 in a view of
		// 1000 allows 0 to 500.
		float maxScrollTop = Math.max(0, page.contentHeight - gameEngine.userControlManager.viewHeight);
		page.scrollTop = Math.max(0, Math.min(maxScrollTop, page.scrollTop));
	}

	void publish() {
		AbstractPage page = pageController.getCurrentPage();
		float viewWidth = gameEngine.userControlManager.viewWidth;
		float viewHeight = gameEngine.userControlManager.viewHeight;

		// Layout comes before clamping, so a changed contentHeight already limits scrollTop in
		// this frame.
		page.layout(gameEngine, viewWidth);
		clampScrollTop(page);

		// A fresh object on every frame, so the one published last frame is never written again.
		menuRenderer.menuInformation = new MenuInformation();
		// Background first and back button last, so the page draws between them.
		menuRenderer.drawImage(pageController.menuBackground, 0, 0, viewWidth, viewHeight);
		page.render(gameEngine);
		if (pageController.backButtonEnabled) {
			menuRenderer.drawImage(R.drawable.menu_backbutton, viewWidth - BACKBUTTON_SIZE, viewHeight - BACKBUTTON_SIZE, BACKBUTTON_SIZE, BACKBUTTON_SIZE);
		}

		// Only the reference swap is locked; the object is complete before it is handed over.
		synchronized (gameEngine.renderDataSynchronizer) {
			gameEngine.renderDataSynchronizer.menuInformation = menuRenderer.menuInformation;
		}
		gameEngine.activity.glView.requestRender();
	}
}
