package com.dalvenia.blockworld.menu.uicomponents.basics;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;

/**
 * A full-width hint box: info icon and wrapped text. While not enabled it takes no room and is
 * not drawn.
 */
public class InfoBlock extends UiComponent {

	static final float PADDING = 10f;
	static final float ICON_SIZE = 32f;

	public boolean enabled = true;
	final TextParagraph textParagraph;

	public InfoBlock(String text, String id) {
		textParagraph = new TextParagraph(text, PaintFactory.getPaint(20, 255, 255, 255, 255), false);
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		if (!enabled) {
			return setBounds(left, top, 0, 0);
		}
		float textHeight = textParagraph.layout(gameEngine, left + ICON_SIZE + 2 * PADDING, top + PADDING, availableWidth - ICON_SIZE - 3 * PADDING);
		return setBounds(left, top, availableWidth, Math.max(ICON_SIZE, textHeight) + 2 * PADDING);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		if (!enabled) {
			return;
		}
		float y = screenY(gameEngine, top, height, scrollTop);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_infoblock_bg, left, y, width, height);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_infoblock_info, left + PADDING, y + height - PADDING - ICON_SIZE, ICON_SIZE, ICON_SIZE);
		textParagraph.render(gameEngine, scrollTop);
	}
}
