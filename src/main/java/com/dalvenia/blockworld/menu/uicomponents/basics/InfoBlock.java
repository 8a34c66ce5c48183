/*
 * A dismissable hint. layout sizes it around a wrapped TextParagraph placed between the two icons,
 * and render draws the background, icons and text. A click on the close corner stores the closed
 * flag that layout checks.
 */
package com.dalvenia.blockworld.menu.uicomponents.basics;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

/**
 * A full-width hint box: info icon, wrapped text and a close icon. While not enabled, or once
 * closed (remembered in the configuration under its id), it takes no room and is not drawn.
 */
public class InfoBlock extends UiComponent {

	static final float PADDING = 10f;
	static final float ICON_SIZE = 32f;

	public boolean enabled = true;
	final TextParagraph textParagraph;
	final String id;

	public InfoBlock(String text, String id) {
		this.id = id;
		textParagraph = new TextParagraph(text, PaintFactory.getPaint(20, 255, 255, 255, 255), false);
	}

	@Override
	public float layout(GameEngine gameEngine, float left, float top, float availableWidth) {
		if (!enabled || gameEngine.configurationManager.getBoolean("infoblock_" + id, false)) {
			return setBounds(left, top, 0, 0);
		}
		// The text starts after the icon and two paddings and leaves the same room on the right:
		// left + 52, width availableWidth - 104. The height is the taller of text and icon plus
		// two paddings, e.g. 50 of text gives 70.
		float textHeight = textParagraph.layout(gameEngine, left + ICON_SIZE + 2 * PADDING, top + PADDING, availableWidth - 2 * ICON_SIZE - 4 * PADDING);
		return setBounds(left, top, availableWidth, Math.max(ICON_SIZE, textHeight) + 2 * PADDING);
	}

	@Override
	public void render(GameEngine gameEngine, float scrollTop) {
		// A hidden block was laid out with zero height, so nothing is drawn.
		if (height == 0) {
			return;
		}
		float y = screenY(gameEngine, top, height, scrollTop);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_infoblock_bg, left, y, width, height);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_infoblock_info, left + PADDING, y + height - PADDING - ICON_SIZE, ICON_SIZE, ICON_SIZE);
		gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_infoblock_close, left + width - PADDING - ICON_SIZE, y + height - PADDING - ICON_SIZE, ICON_SIZE, ICON_SIZE);
		textParagraph.render(gameEngine, scrollTop);
	}

	@Override
	public boolean click(GameEngine gameEngine, PointerEvent event, float pageX, float pageY) {
		// The hit area is the right 52 units of the top 52 units. The block stays drawn until the
		// next layout, since that is where the stored flag is read.
		if (contains(pageX, pageY) && pageX >= left + width - 2 * PADDING - ICON_SIZE && pageY < top + 2 * PADDING + ICON_SIZE) {
			gameEngine.configurationManager.setBoolean("infoblock_" + id, true);
			return true;
		}
		return false;
	}
}
