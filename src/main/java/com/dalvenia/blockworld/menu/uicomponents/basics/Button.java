/*
 * A clickable component of fixed width and height that ignores the available width in layout. It
 * draws a left cap, a stretched middle and a right cap with a centred label, and runs its handler
 * on a click inside its bounds.
 */
package com.dalvenia.blockworld.menu.uicomponents.basics;

import android.graphics.Paint;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * A fixed-size button drawn from three slices with its label centred on it.
 */
public class Button extends UiComponent {

	public String label;
	final float buttonWidth;
	final float buttonHeight;
	final EventHandler onClick;
	final Paint paint = PaintFactory.getPaint(24, 255, 255, 255, 255, true);

	public Button(String label, float width, float height, EventHandler onClick) {
		this.label = label;
		this.buttonWidth = width;
		this.buttonHeight = height;
		this.onClick = onClick;
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		return setBounds(left, top, buttonWidth, buttonHeight);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		float y = screenY(gameEngine, top, height, scrollTop);
		// Each cap is half the height wide; e.g. a 200 by 60 button gets 30-wide caps at left and
		// left + 170, with a 140-wide middle between them.
		float cap = height / 2;
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_button_left, left, y, cap, height);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_button_middle, left + cap, y, width - 2 * cap, height);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_button_right, left + width - cap, y, cap, height);
		gameEngine.menuManager.menuRenderer.drawText(label, left + width / 2, y + height / 2, paint, 1f, 2, true);
	}

	@Override
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		// Without a handler the click returns false, so the page keeps offering it to later
		// components.
		if (onClick != null && contains(pageX, pageY)) {
			onClick.run(gameEngine, event);
			return true;
		}
		return false;
	}
}
