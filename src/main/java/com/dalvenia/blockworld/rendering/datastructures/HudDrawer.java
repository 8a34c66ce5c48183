/*
 * Draws the heads-up layer each frame through the renderer's image and text renderers, reading
 * game state from renderer.gameDataReceiver. drawHud is the only public entry point: it refreshes
 * uiScale, width and height, rebuilds cached Paints when the scale changes, then calls the other
 * draw methods in a fixed order. Those methods read the fields drawHud just set, so they assume
 * drawHud ran first in the same frame. Some fields outlive a frame: the last aimed-at mob, the
 * active notification and its timestamps. The combat and notification queues are consumed in place
 * as their messages finish.
 */
package com.dalvenia.blockworld.rendering.datastructures;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.buffs.Buff;
import com.dalvenia.blockworld.game.datastructures.formulas.XpFormulas;
import com.dalvenia.blockworld.game.datastructures.loot.LootCollectAnimation;
import com.dalvenia.blockworld.game.datastructures.particlesystem.UnifiedParticle;
import com.dalvenia.blockworld.game.datastructures.userinteraction.UserControlManager;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.CombatMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.NotificationMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.QuickMenuItem;
import com.dalvenia.blockworld.utils.AnimationProgressCalculator;
import com.dalvenia.blockworld.utils.Vector2d;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HudDrawer {
	
	/**
	 * Keeps the renderer; every draw call and every game-state read goes through it.
	 */
	public HudDrawer (OpenGLRenderer pRenderer) {
		renderer = pRenderer;
	}
	
	final OpenGLRenderer renderer;
	/**
	 * System.nanoTime() of the last frame that drew the mob box from a live selection; setting it
	 * to 0 stops the two-second fallback in drawVisualGamepad.
	 */
	public long lastMobVisibleTimestamp = 0;
	/**
	 * Copies of the last qualifying selected object's label and health, used by the fallback box
	 * after the selection is lost.
	 */
	String lastMobVisibleLabel = "";
	float lastMobVisibleHealth = 0;
	
	/**
	 * uiScale, width and height are refreshed at the start of each drawHud; left is reused as an x
	 * cursor by drawHpView and by the size menu.
	 */
	float uiScale, width, height = -1, left, barWidth, labelWidth;
	Paint whiteBoldStyle, healthLabelStyle, manaLabelStyle, xpLabelStyle, xpLabelStyleDigit;
	float hpPercent, manaPercent, xpPercent, border;
	float moveX, moveY, buttonX, buttonY;
	/**
	 * Level and XP values are recomputed each frame by drawHpView in adventure mode.
	 */
	int currentLevel, xpForCurrentLevel, xpForNextLevel, xpInCurrentLevel = -1;
	float top = -1;
	String xpString = null, hpString, manaString;
	/**
	 * Boxed so that null can mark the first frame, which forces the Paints in drawHud to be built
	 * once.
	 */
	Float oldUiScale = null;
	/**
	 * Bounds of the mob info box, recomputed whenever that box is drawn.
	 */
	float boxLeft, boxTop = -1, boxWidth, boxHeight;
	Paint quickSelectionStyle;
	/**
	 * The notification now animating, or null when the next one may be taken from the head of the
	 * queue.
	 */
	NotificationMessage activeNotificationMessage = null;
	/**
	 * Reused each frame to collect finished combat messages, so they are removed after the loop
	 * rather than while the same list is iterated.
	 */
	ArrayList<CombatMessage> messageToRemove = new ArrayList<CombatMessage>();
	/**
	 * Minimum playerLevel for each size-menu row, indexed by precision 0 to 3.
	 */
	static final int[] levelLimits = new int[] { 0, 5, 10, 15 };
	/**
	 * Lifetime of a combat message once its delay has passed, and the span of its ease animation.
	 */
	static final long fadeTimeInMs = 1500;
	
	/**
	 * The calls run in a fixed order, so later elements are drawn after earlier ones; the water
	 * tint comes first so that the controls stay on top of it.
	 */
	public void drawHud() {
		// initialize font, UI scale and screen variables
		uiScale = UserControlManager.getUiScale(renderer.currentWidth);
		width = renderer.currentWidth;
		height = renderer.currentHeight;
		// Paints are rebuilt only on the first frame or when the scale changes. For example, at
		// uiScale 1.5 the first argument for whiteBoldStyle becomes 16 * 1.5 = 24.
		if (oldUiScale == null || uiScale != oldUiScale) {
			whiteBoldStyle = PaintFactory.getPaint(16 * uiScale, 255, 255, 255, 255, true);
			healthLabelStyle = PaintFactory.getPaint(13 * uiScale, 253, 82, 83, 255, true);
			manaLabelStyle = PaintFactory.getPaint(13 * uiScale, 144, 198, 255, 255, true);
			xpLabelStyle = PaintFactory.getPaint(13 * uiScale, 214, 214, 62, 255, true);
			xpLabelStyleDigit = PaintFactory.getPaint(16 * uiScale, 214, 214, 62, 255, true);
			// This Paint is made bold after creation, because the getPaint overload used here
			// takes no bold flag.
			quickSelectionStyle = PaintFactory.getPaint(20 * uiScale);
			quickSelectionStyle.setTypeface(Typeface.DEFAULT_BOLD);
			oldUiScale = uiScale;
		}
		drawSurroundingMaterial();
		// When takeScreenshot is set, controls and messages are skipped, and only the watermark
		// and the water tint can appear in the captured frame.
		if (renderer.gameDataReceiver.takeScreenshot == false) {
			drawVisualGamepad();
			drawZoomButton();
			processCombatMessages();
			processNotificationMessages();
			drawStatusMessage();
			drawHpView();
			drawLootCollectorAnimation();
		} else {
			// only draw hud stuff if its displayed in the screenshot
			drawWaterSign();
		}
	}
	
	void drawSurroundingMaterial() {
		// renderingOptions can be null, so it is checked first. In water, alphab_50 is drawn over
		// the full screen twice, stacking the layer.
		if (renderer.gameDataReceiver.gameData.renderingOptions != null && renderer.gameDataReceiver.gameData.renderingOptions.currentTranslucentMaterial == UnifiedParticle.MATERIAL_WATER) {
    		renderer.imageRenderer.drawImage(R.drawable.alphab_50, 0, 0, width, height);
    		renderer.imageRenderer.drawImage(R.drawable.alphab_50, 0, 0, width, height);
		}
	}
	
	void drawZoomButton() {
		// Both zoom images are centred by subtracting half their scaled width from the centre x;
		// the y of -7 is not scaled.
		if (renderer.gameDataReceiver.zoomButtonActive) {
			renderer.imageRenderer.drawImage(R.drawable.hud_zoom2, width * 0.5f - 96 * uiScale, -7, 192 * uiScale, 96 * uiScale);
			// This hint Paint uses a fixed size of 20, not scaled by uiScale.
			renderer.textRenderer.drawText("SLIDE TO ZOOM", width * 0.5f, 100 * uiScale, PaintFactory.getPaint(20), 1, 2, true);
		} else {
			renderer.imageRenderer.drawImage(R.drawable.hud_zoom1, width * 0.5f - 64 * uiScale, -7, 128 * uiScale, 64 * uiScale);
		}
	}
	
	void drawHpView() {
		// draw top gradient
		renderer.imageRenderer.drawImage(R.drawable.alphab_100, 0, 0, width, 26 * uiScale);
		
		if (renderer.gameDataReceiver.gameData.gameMode == GameEngine.GAMEMODE_ADVENTURE) {
			// calculate values
			hpPercent = (float)(Math.floor(renderer.gameDataReceiver.gameData.playerHealth) / Math.floor(renderer.gameDataReceiver.gameData.playerMaxHealth));
			hpString = (int)Math.floor(renderer.gameDataReceiver.gameData.playerHealth) + " / " + (int)Math.floor(renderer.gameDataReceiver.gameData.playerMaxHealth);
			manaPercent = (float)(Math.floor(renderer.gameDataReceiver.gameData.playerMana) / Math.floor(renderer.gameDataReceiver.gameData.playerMaxMana));
			manaString = (int)Math.floor(renderer.gameDataReceiver.gameData.playerMana) + " / " + (int)Math.floor(renderer.gameDataReceiver.gameData.playerMaxMana);
			// Progress within the current level, e.g. if level 3 starts at 100 XP, level 4 at 250,
			// and playerXp is 160, the text reads "60 / 150 XP" and the bar is 0.4 full.
			currentLevel = XpFormulas.getLevel(renderer.gameDataReceiver.gameData.playerXp);
			xpForCurrentLevel = XpFormulas.getXpForLevel(currentLevel);
			xpForNextLevel = XpFormulas.getXpForLevel(currentLevel + 1);
			xpInCurrentLevel = renderer.gameDataReceiver.gameData.playerXp - xpForCurrentLevel; 
			xpString = xpInCurrentLevel + " / " + (xpForNextLevel - xpForCurrentLevel) + " XP";
			xpPercent = (float)xpInCurrentLevel / (xpForNextLevel - xpForCurrentLevel);
			
			// calculate element bounds
			labelWidth = 60 * uiScale;
			// Three labels and three bars share the width, e.g. width 1200 at scale 1: labels 60,
			// bars (1200 - 180) / 3 = 340, with the XP bar at x 60, mana at 460 and HP at 860.
			barWidth = (width - labelWidth * 3f) / 3f;
			left = labelWidth;
			
			// draw XP
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_xpbg, left, 3 * uiScale, barWidth, 18 * uiScale);
			// The coloured fill is drawn over the full-width background, scaled by the fraction,
			// so the empty part shows the background.
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_xp, left, 3 * uiScale, xpPercent * barWidth, 18 * uiScale);
			renderer.textRenderer.drawText(xpString, left + barWidth * 0.5f, 11 * uiScale, whiteBoldStyle, 1.0f, 2, true);
			// "LVL" and the level number sit at 0.7 and 0.3 of the label width to the left of the
			// bar.
			renderer.textRenderer.drawText("LVL", left - labelWidth * 0.7f, 11 * uiScale, xpLabelStyle, 1.0f, 2, true);
			renderer.textRenderer.drawText(currentLevel + "", left - labelWidth * 0.3f, 11 * uiScale, xpLabelStyleDigit, 1.0f, 2, true);
			
			// draw Mana
			left += labelWidth + barWidth;
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_manabg, left, 3 * uiScale, barWidth, 18 * uiScale);
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_mana, left, 3 * uiScale, manaPercent * barWidth, 18 * uiScale);
			renderer.textRenderer.drawText(manaString, left + barWidth * 0.5f, 11 * uiScale, whiteBoldStyle, 1.0f, 2, true);
			renderer.textRenderer.drawText("POWER", left - labelWidth * 0.5f, 11 * uiScale, manaLabelStyle, 1.0f, 2, true);
			
			// draw HP
			left += labelWidth + barWidth;
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_hpbg, left, 3 * uiScale, barWidth, 18 * uiScale);
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_hp, left, 3 * uiScale, hpPercent * barWidth, 18 * uiScale);
			renderer.textRenderer.drawText(hpString, left + barWidth * 0.5f, 11 * uiScale, whiteBoldStyle, 1.0f, 2, true);
			renderer.textRenderer.drawText("HEALTH", left - labelWidth * 0.5f, 11 * uiScale, healthLabelStyle, 1.0f, 2, true);
		}
	}
	
	/**
	 * Recreated every frame in drawVisualGamepad; undoButtonStyle is reassigned twice in builder
	 * mode, first for the ghost label and then for the undo label.
	 */
	Paint menuButtonStyle = null;
	Paint sizeButtonStyle, undoButtonStyle;

	/**
	 * Draws the touch controls, the crosshair and mob box, the quick slots, the buff list, the ad
	 * hint, the bottom-right buttons and the size menu. It uses the shared top and left fields as
	 * layout cursors.
	 */
	void drawVisualGamepad() {
		// calculate good border
		border = uiScale * Math.max(30, (renderer.currentWidth - 800f) / 7f); 
		
		// draw "move" button
		moveX = renderer.gameDataReceiver.gameData.virtualGamepadMoveControllerX;
		moveY = renderer.gameDataReceiver.gameData.virtualGamepadMoveControllerY;
		renderer.imageRenderer.drawImage(R.drawable.hud_move, 
				border + 100 * uiScale + moveX * uiScale - 50 * uiScale, 
				border + 100 * uiScale + moveY * uiScale - 50 * uiScale, 
				100 * uiScale, 
				100 * uiScale);
		
		// draw "action" button
		buttonX = width - border - 100 * uiScale;
		buttonY = 1.5f * border + 50 * uiScale;
		renderer.imageRenderer.drawImage(R.drawable.hud_action, buttonX, buttonY, 100 * uiScale, 100 * uiScale);
		
		// draw selected item icon
		renderer.imageRenderer.drawImage(renderer.gameDataReceiver.gameData.selectedInventoryItemIconResource, 
				buttonX + 25 * uiScale, buttonY + 25 * uiScale, 50 * uiScale, 50 * uiScale); 
		
		// draw "jump" / "up / down" button
		buttonX = width - border - 200 * uiScale;
		buttonY = border;
		if (renderer.gameDataReceiver.gameData.ghostMode == false) {
			renderer.imageRenderer.drawImage(R.drawable.hud_jump, buttonX, buttonY, 100 * uiScale, 100 * uiScale);
		} else {
			renderer.imageRenderer.drawImage(R.drawable.hud_down, buttonX - 90 * uiScale, buttonY, 100 * uiScale, 100 * uiScale);
			renderer.imageRenderer.drawImage(R.drawable.hud_up, buttonX, buttonY, 100 * uiScale, 100 * uiScale);
		}
		
		// draw cross hair
		renderer.imageRenderer.drawImage(R.drawable.hud_crosshair, width / 2 - 16 * uiScale, height / 2 - 16 * uiScale, 32 * uiScale, 32 * uiScale);
		
		// if a mob is visible in the crosshair draw an attack icon
		if (renderer.gameDataReceiver.gameData.hideMobHudInfo)
			lastMobVisibleTimestamp = 0;
		// Only type 1 objects with health in (0, 1] get the box. Health is used as a fraction of
		// the bar width.
		if (renderer.gameDataReceiver.gameData.selectedObject != null && 
			renderer.gameDataReceiver.gameData.selectedObject.type == 1 && 
			renderer.gameDataReceiver.gameData.selectedObject.health > 0 && 
			renderer.gameDataReceiver.gameData.selectedObject.health <= 1) {
			
			// The attack icon is drawn over the crosshair at the same 32-wide centred bounds.
			renderer.imageRenderer.drawImage(R.drawable.hud_attack, width / 2 - 16 * uiScale, height / 2 - 16 * uiScale, 32 * uiScale, 32 * uiScale);
			
			// The box is 11 * uiScale per label character, e.g. a 6-character label gives 66 at
			// scale 1, right-aligned 10 from the edge and offset 74 plus its height from the
			// height edge.
			boxWidth = renderer.gameDataReceiver.gameData.selectedObject.label.length() * 11 * uiScale;
			boxHeight = 32 * uiScale;
			boxLeft = width - 10 * uiScale - boxWidth;
			boxTop = height - 74 * uiScale - boxHeight;
			renderer.imageRenderer.drawImage(R.drawable.alphaw_50, boxLeft, boxTop, boxWidth, boxHeight);
			renderer.textRenderer.drawText(renderer.gameDataReceiver.gameData.selectedObject.label, boxLeft + boxWidth * 0.5f, boxTop + 12 * uiScale, PaintFactory.getPaint(14, 0, 0, 0, 255, true), 1, 2, true);
			// A 7-tall health bar along the box's far edge, filled by the health fraction.
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_hpbg, boxLeft, boxTop + boxHeight - 7 * uiScale, boxWidth, 7 * uiScale);
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_hp, boxLeft, boxTop + boxHeight - 7 * uiScale, renderer.gameDataReceiver.gameData.selectedObject.health * boxWidth, 7 * uiScale);
			// Saved so that the fallback branch can keep showing this box after the selection
			// ends.
			lastMobVisibleTimestamp = System.nanoTime();
			lastMobVisibleLabel = renderer.gameDataReceiver.gameData.selectedObject.label;
			lastMobVisibleHealth = renderer.gameDataReceiver.gameData.selectedObject.health;
		} else if (System.nanoTime() - 2000000000 < lastMobVisibleTimestamp && lastMobVisibleHealth > 0 && lastMobVisibleHealth <= 1) {
			boxWidth = lastMobVisibleLabel.length() * 11 * uiScale;
			boxHeight = 32 * uiScale;
			boxLeft = width - 10 * uiScale - boxWidth;
			boxTop = height - 74 * uiScale - boxHeight;
			renderer.imageRenderer.drawImage(R.drawable.alphaw_50, boxLeft, boxTop, boxWidth, boxHeight);
			renderer.textRenderer.drawText(lastMobVisibleLabel, boxLeft + boxWidth * 0.5f, boxTop + 12 * uiScale, PaintFactory.getPaint(14, 0, 0, 0, 255, true), 1, 2, true);
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_hpbg, boxLeft, boxTop + boxHeight - 7 * uiScale, boxWidth, 7 * uiScale);
			renderer.imageRenderer.drawImage(R.drawable.hud_stats_hp, boxLeft, boxTop + boxHeight - 7 * uiScale, lastMobVisibleHealth * boxWidth, 7 * uiScale);
		}
		
		// draw quick select menu
		top = height;
		// Three quick slots are stacked upward from the bottom edge, each 64 tall with a 4 gap. A
		// slot with no item at that index is drawn as an empty background; a filled one shows the
		// item's icon and count.
		for (int i = 0; i < 3; i++) {
			// Decremented before drawing, so at scale 1 the slots start at height - 64, height -
			// 132 and height - 200, and top ends at height - 204.
			top -= 64 * uiScale;
			// True when index i is missing, e.g. with one item only slot 0 is filled; an empty
			// list gives -1 < 0, so every slot is empty.
			if (renderer.gameDataReceiver.quickMenuItems.size() - 1 < i) {
				renderer.imageRenderer.drawImage(R.drawable.alphaw_20, 0, 
						top, 64 * uiScale, 64 * uiScale);
			} else {
				QuickMenuItem item = renderer.gameDataReceiver.quickMenuItems.get(i);
				renderer.imageRenderer.drawImage(item.selected ? R.drawable.alphab_50 : R.drawable.alphaw_20, 0, 
						top, 64 * uiScale, 64 * uiScale);
				renderer.imageRenderer.drawImage(item.icon, 8 * uiScale, top + 8 * uiScale, 48 * uiScale, 48 * uiScale);
				// Shows at most two decimals and drops trailing zeros, e.g. 3.0 becomes "3" and
				// 2.5 becomes "2.5"; a new formatter is built for each filled slot every frame.
				renderer.textRenderer.drawText(new DecimalFormat("0.##").format(item.count), 32 * uiScale, top + 12 * uiScale, quickSelectionStyle, 1.0f, 2, true);
			}
			top -= 4 * uiScale;
		}
		
		// draw buffs
		if (renderer.gameDataReceiver.buffs.size() > 0) {
			top -= 20 * uiScale;
			for (Buff buff : renderer.gameDataReceiver.buffs) {
				top -= 20 * uiScale;
				String text = buff.getLabel();
				renderer.textRenderer.drawText(text, 10 * uiScale + 1, top - 1, PaintFactory.getPaint(14, 0, 0, 0, 255, true), 1.0f, 2, false);
				renderer.textRenderer.drawText(text, 10 * uiScale, top, PaintFactory.getPaint(14, 51, 166, 255, 255, true), 1.0f, 2, false);
			}
		}
		
		// draw ads text if ad is shown
		if (LicenceManager.isFullVersion() == false && width >= 800) {
			int adHeight = renderer.activity.adView.getHeight();
			// Cycles every 30 s: 0 to 5 s, 5 to 10 s and 10 to 15 s each pick a label, and 15 to
			// 30 s leaves it null so nothing is drawn, e.g. 12 s shows the third label.
			long timeValue = System.nanoTime() % (30 * 1000000000L);
			String label = null;
			if (timeValue < 5000000000l)
				label = "Clicking the ad will not interupt the game.";
			else if (timeValue < 10000000000l)
				label = "BlockWorld LITE is financed via ads.";
			else if (timeValue < 15000000000l)
				label = "Remove the ads by buying the full version for just $4.99.";

			if (label != null) {
				// Four black copies offset by one pixel diagonally give the white text below an outline.
				renderer.textRenderer.drawText(label, 85 * uiScale + 1, height - adHeight - 20 + 1, PaintFactory.getPaint(16, 0, 0, 0, 255, true), 1, 1, false);
				renderer.textRenderer.drawText(label, 85 * uiScale - 1, height - adHeight - 20 + 1, PaintFactory.getPaint(16, 0, 0, 0, 255, true), 1, 1, false);
				renderer.textRenderer.drawText(label, 85 * uiScale + 1, height - adHeight - 20 - 1, PaintFactory.getPaint(16, 0, 0, 0, 255, true), 1, 1, false);
				renderer.textRenderer.drawText(label, 85 * uiScale - 1, height - adHeight - 20 - 1, PaintFactory.getPaint(16, 0, 0, 0, 255, true), 1, 1, false);
				renderer.textRenderer.drawText(label, 85 * uiScale, height - adHeight - 20, PaintFactory.getPaint(16, 255, 255, 255, 255, true), 1, 1, false);
			}
		}
		
		// draw menu button
		renderer.imageRenderer.drawImage(R.drawable.hud_menu, width - 64 * uiScale, height - 64 * uiScale, 64 * uiScale, 64 * uiScale);
		menuButtonStyle = PaintFactory.getPaint(14 * uiScale, 61, 157, 1, 255);
		renderer.textRenderer.drawText("MENU", width - 32 * uiScale, height - 54 * uiScale, menuButtonStyle, 1.0f, 1, true);
		
		// draw size button
		renderer.imageRenderer.drawImage(R.drawable.alphaw_100, width - 132 * uiScale, height - 64 * uiScale, 64 * uiScale, 64 * uiScale);
		sizeButtonStyle = PaintFactory.getPaint(14 * uiScale, 11, 74, 106, 255);
		renderer.textRenderer.drawText("SIZE", width - 100 * uiScale, height - 54 * uiScale, sizeButtonStyle, 1.0f, 1, true);
		// The same Paint is changed after the "SIZE" caption so the precision letter below it
		// draws at 31 * uiScale in bold.
		sizeButtonStyle.setTextSize(31 * uiScale);
		sizeButtonStyle.setTypeface(Typeface.DEFAULT_BOLD);
		renderer.textRenderer.drawText(getPrecisionText(renderer.gameDataReceiver.gameData.selectedPrecision), width - 100 * uiScale, height - 26 * uiScale, sizeButtonStyle, 1.0f, 2, true);
		
		// draw ghost and undo button
		if (renderer.gameDataReceiver.gameData.gameMode == GameEngine.GAMEMODE_BUILDER) {
			if (renderer.gameDataReceiver.gameData.ghostMode) {
				undoButtonStyle = PaintFactory.getPaint(14 * uiScale, 60, 102, 173, 255);
				renderer.imageRenderer.drawImage(R.drawable.hud_ghostmode_on, width - 268 * uiScale, height - 64 * uiScale, 64 * uiScale, 64 * uiScale);
			} else {
				undoButtonStyle = PaintFactory.getPaint(14 * uiScale, 200, 200, 200, 255);
				renderer.imageRenderer.drawImage(R.drawable.hud_ghostmode_off, width - 268 * uiScale, height - 64 * uiScale, 64 * uiScale, 64 * uiScale);
			}
			renderer.textRenderer.drawText("GHOST", width - 236 * uiScale, height - 54 * uiScale, undoButtonStyle, 1.0f, 1, true);
			renderer.imageRenderer.drawImage(R.drawable.alphaw_100, width - 200 * uiScale, height - 64 * uiScale, 64 * uiScale, 64 * uiScale);
			// The 32-wide undo icon sits 16 in from the undo tile's left edge at width - 200; the
			// icon and the label colour both follow undoAvailable.
			renderer.imageRenderer.drawImage(renderer.gameDataReceiver.gameData.undoAvailable ? R.drawable.hud_undo : R.drawable.hud_undo_na, width - 184 * uiScale, height - 40 * uiScale, 32 * uiScale, 32 * uiScale);
			if (renderer.gameDataReceiver.gameData.undoAvailable)
				undoButtonStyle = PaintFactory.getPaint(14 * uiScale, 211, 104, 0, 255);
			else
				undoButtonStyle = PaintFactory.getPaint(14 * uiScale, 200, 200, 200, 255);
			renderer.textRenderer.drawText("UNDO", width - 168 * uiScale, height - 54 * uiScale, undoButtonStyle, 1.0f, 1, true);
		}
		
		// draw size selection menu if activated
		if (renderer.gameDataReceiver.gameData.showSizeMenu) {
			// draw arrow and menu bg
			renderer.imageRenderer.drawImage(R.drawable.hud_size_arrow, width - 132 * uiScale, height - 80 * uiScale, 64 * uiScale, 32 * uiScale);
			renderer.imageRenderer.drawImage(R.drawable.hud_size_bg, width - 300 * uiScale, height - 379 * uiScale, 250 * uiScale, 300 * uiScale);
			
			// draw size menu rows
			left = width - 300 * uiScale;
			top = height - 79 * uiScale;
			Paint normalStyle = PaintFactory.getPaint(28 * uiScale, 50, 50, 50, 255);
			Paint highlightedStyle = PaintFactory.getPaint(28 * uiScale, 255, 255, 255, 255);
			for (int i = 0; i <= 3; i++) {
				top -= 75 * uiScale;
				
				boolean isSelected = renderer.gameDataReceiver.gameData.selectedPrecision == i;
				
				// draw background if selected
				if (isSelected) {
					renderer.imageRenderer.drawImage(R.drawable.alphab_70, left + 5 * uiScale, top + 5 * uiScale, 240 * uiScale, 65 * uiScale);
				}

				// draw cube contour
				renderer.imageRenderer.drawContour(isSelected ? R.drawable.alphaw_100 : R.drawable.alphab_50, left + 14 * uiScale, top + 20 * uiScale, 35 * uiScale, 35 * uiScale, 2 * uiScale);
				
				// draw cube size
				if (i == 0)
					renderer.imageRenderer.drawImage(isSelected ? R.drawable.alphaw_100 : R.drawable.alphab_50, left + 18 * uiScale, top + 24 * uiScale, 29 * uiScale, 29 * uiScale);
				if (i == 1)
					renderer.imageRenderer.drawImage(isSelected ? R.drawable.alphaw_100 : R.drawable.alphab_50, left + 32 * uiScale, top + 38 * uiScale, 15 * uiScale, 15 * uiScale);
				if (i == 2)
					renderer.imageRenderer.drawImage(isSelected ? R.drawable.alphaw_100 : R.drawable.alphab_50, left + 39 * uiScale, top + 44 * uiScale, 8 * uiScale, 8 * uiScale);
				if (i == 3)
					renderer.imageRenderer.drawImage(isSelected ? R.drawable.alphaw_100 : R.drawable.alphab_50, left + 42 * uiScale, top + 47 * uiScale, 4 * uiScale, 4 * uiScale);
				
				renderer.textRenderer.drawText(getFullPrecisionText(i), left + 70 * uiScale, top + 22 * uiScale, isSelected ? highlightedStyle : normalStyle, 1.0f, 2, false);

				// A row whose level limit is above playerLevel gets an overlay and a note but is
				// still drawn and can be highlighted, e.g. level 7 marks rows 2 (10) and 3 (15).
				if (renderer.gameDataReceiver.gameData.playerLevel < levelLimits[i]) {
					Paint levelNoteStyle = PaintFactory.getPaint(16 * uiScale, 230, 0, 0, 255, true);
					renderer.imageRenderer.drawImage(R.drawable.menu_notavailable, left + 9 * uiScale, top + 15 * uiScale, 45 * uiScale, 45 * uiScale);
					renderer.textRenderer.drawText("Learned at Level " + levelLimits[i], left + 70 * uiScale, top + 8 * uiScale, levelNoteStyle, 1.0f, 2, false);
				}
			}
		}
	}
	
	/**
	 * Maps precision 0 to 3 to a short label; any other value gives an empty string.
	 */
	String getPrecisionText(final int precision) {
		return precision == 0 ? "L" : precision == 1 ? "M" : precision == 2 ? "S" : precision == 3 ? "XS" : ""; 
	}
	
	String getFullPrecisionText(final int precision) {
		return precision == 0 ? "Large" : precision == 1 ? "Medium" : precision == 2 ? "Small" : precision == 3 ? "Extra Small" : ""; 
	}
	
	/**
	 * A local uiScale is recomputed here from the same width, so it matches the field set in
	 * drawHud.
	 */
	void drawWaterSign() {
		if (renderer.gameDataReceiver.takeScreenshotWithWatermark) {
			float uiScale = UserControlManager.getUiScale(renderer.currentWidth);
			renderer.imageRenderer.drawImage(R.drawable.screenshot_watersign, 20 * uiScale, 20 * uiScale, 100 * uiScale, 100 * uiScale);
		}
	}
	
	/**
	 * Text is drawn black, shifted by (+2, -2), then white over it; the exact text "You died."
	 * first adds a full-screen alphar_100 layer.
	 */
	void drawStatusMessage() {
		if (renderer.gameDataReceiver.gameData.statusMessage != null) {
			float uiScale = UserControlManager.getUiScale(renderer.currentWidth);
			if (renderer.gameDataReceiver.gameData.statusMessage.text.equals("You died.")) {
	    		renderer.imageRenderer.drawImage(R.drawable.alphar_100, 0, 0, renderer.currentWidth, renderer.currentHeight);
			}
    		renderer.textRenderer.drawText(renderer.gameDataReceiver.gameData.statusMessage.text, 
    				renderer.currentWidth * 0.5f + 2, 
    				renderer.currentHeight * 0.5f - 2, 
    				PaintFactory.getPaint(32 * uiScale, 0, 0, 0, 255, true), 
    				1.0f, 2, true);
    		renderer.textRenderer.drawText(renderer.gameDataReceiver.gameData.statusMessage.text, 
    				renderer.currentWidth * 0.5f, 
    				renderer.currentHeight * 0.5f, 
    				PaintFactory.getPaint(32 * uiScale, 255, 255, 255, 255, true), 
    				1.0f, 2, true);
    		// After endTime, this clears statusMessage on the synchronizer's gameDataInformation
    		// under its lock, not on the gameData read above, so this frame still draws the
    		// message.
    		if (renderer.gameDataReceiver.gameData.statusMessage.endTime < System.nanoTime()) {
    			synchronized (renderer.renderDataSynchronizer) {
	                renderer.renderDataSynchronizer.gameDataInformation.statusMessage = null;
	    		}
    		}
		}
	}
	
	/**
	 * Shows one notification at a time. Mode 1 slides the box from offset -60 to 0 over 400 ms,
	 * mode 2 holds it, and mode 3 slides it back to -60 over 400 ms, then removes it from the
	 * queue.
	 */
	void processNotificationMessages() {
		if (activeNotificationMessage != null) {
			float y = 0;
			if (activeNotificationMessage.mode == 1) {
				// Elapsed milliseconds divided by 400 give the slide progress, which is eased and
				// mapped from -60 to 0.
				y = (System.nanoTime() - activeNotificationMessage.timestamp) / 1000000f / 400f;
				y = AnimationProgressCalculator.smoothstep(0, 1, y);
				y = -60 + 60 * y;
				if (activeNotificationMessage.timestamp + 400000000 < System.nanoTime()) {
					activeNotificationMessage.mode = 2;
					// Resetting the timestamp makes the hold time in mode 2 count from the end of
					// the slide-in.
					activeNotificationMessage.timestamp = System.nanoTime();
				}
			} else if (activeNotificationMessage.mode == 2) {
				// The hold time in ms is 1000 plus 35 per character, converted to ns, and halved
				// when fast, e.g. 20 characters hold 1.7 s, or 0.85 s when fast.
				long displayTime = 1000 + (activeNotificationMessage.text.length() * 35);
				displayTime *= activeNotificationMessage.fast ? 500000 : 1000000;
				if (activeNotificationMessage.timestamp + displayTime < System.nanoTime()) {
					activeNotificationMessage.mode = 3;
					activeNotificationMessage.timestamp = System.nanoTime();
				}
			} else if (activeNotificationMessage.mode == 3) {
				y = (System.nanoTime() - activeNotificationMessage.timestamp) / 1000000f / 400f;
				y = AnimationProgressCalculator.smoothstep(0, 1, y);
				y = 0 - 60 * y;
				if (activeNotificationMessage.timestamp + 400000000 < System.nanoTime()) {
					// The message stays in the queue until this point, so the head of the queue is
					// always the active one.
					renderer.gameDataReceiver.notificationMessages.remove(activeNotificationMessage);
					activeNotificationMessage = null;
				}
			}
			if (activeNotificationMessage != null) {
				float uiScale = UserControlManager.getUiScale(renderer.currentWidth);
				float boxWidth = renderer.currentWidth - (20 * uiScale);
				float boxHeight = 42 * uiScale;
				float boxLeft = 10 * uiScale;
				// The offset is in unscaled units added to 35, e.g. -60 puts the box top at -25 *
				// uiScale, partly off screen.
				float boxTop = (35 + y) * uiScale;
				renderer.imageRenderer.drawImage(R.drawable.alphaw_100, boxLeft, boxTop, boxWidth, boxHeight);
				renderer.imageRenderer.drawImage(activeNotificationMessage.icon, boxLeft + (5 * uiScale), boxTop + (5 * uiScale), 32 * uiScale, 32 * uiScale);
				renderer.textRenderer.drawText(activeNotificationMessage.text, boxLeft + 45 * uiScale, boxTop + 6 * uiScale, PaintFactory.getPaint(22 * uiScale, 0, 0, 0, 255, true), 1, 2, false);
			}
		} else if (renderer.gameDataReceiver.notificationMessages.size() > 0) {
			// Takes the head without removing it; the timestamp starts now, and drawing begins on
			// the next call.
			activeNotificationMessage = renderer.gameDataReceiver.notificationMessages.get(0);
			activeNotificationMessage.timestamp = System.nanoTime();
			activeNotificationMessage.mode = 1;
		}
	}
	
	/**
	 * Each message waits out its delay in ms, then rises and fades in over fadeTimeInMs, and is
	 * removed 1.5 s after its delay ended.
	 */
	void processCombatMessages() {
		messageToRemove.clear();
		for (CombatMessage combatMessage : renderer.gameDataReceiver.combatMessages) {
			if (combatMessage.delay > 0) {
				if (System.nanoTime() < combatMessage.timestamp + (combatMessage.delay * 1000000))
					continue;
				else {
					// Restarting the clock here makes the animation and the lifetime count from
					// the end of the delay, not from when the message was queued.
					combatMessage.timestamp = System.nanoTime();
					combatMessage.delay = 0;
				}
			}
			float y = (System.nanoTime() - combatMessage.timestamp) / 1000000f / fadeTimeInMs;
			y = AnimationProgressCalculator.smoothstep(0, 1, y);
			// Alpha reaches 1 once the eased progress hits one third; the text moves 140 * uiScale
			// from the centre over the full span.
			float alpha = Math.min(1, y * 3);
			y = 140 * y;
			Paint paint = PaintFactory.getPaint(48 * uiScale * combatMessage.scale);
			boolean bold = true;
			// Styles 1, 3, 4 and 5 set a colour; any other style keeps the Paint's default colour.
			if (combatMessage.style == 1)
				paint.setARGB(255, 255, 255, 255);
			else if (combatMessage.style == 3)
				paint.setARGB(255, 200, 0, 0);
			else if (combatMessage.style == 5)
				paint.setARGB(255, 15, 200, 15);
			else if (combatMessage.style == 4) {
				paint.setARGB(255, 79, 179, 249);
			}
			renderer.textRenderer.drawText(combatMessage.text, width * 0.5f + (combatMessage.randomOffset * uiScale), height * 0.5f + (y * uiScale), paint, alpha, bold ? 2 : 1, bold);
			
			// Only marked here; the marked messages are removed after the loop ends.
			if (combatMessage.timestamp + (fadeTimeInMs * 1000000) < System.nanoTime()) {
				messageToRemove.add(combatMessage);
			}
		}
		for (CombatMessage removeMessage : messageToRemove) {
			renderer.gameDataReceiver.combatMessages.remove(removeMessage);
		}
	}
	
	/**
	 * Each icon grows from 0 to 256 * uiScale * animation.size over 500 ms while moving from the
	 * screen centre toward its end point, e.g. halfway it is 128 * uiScale * size. Animations are
	 * not removed here.
	 */
	void drawLootCollectorAnimation() {
		float y;
		float x;
		Vector2d start = new Vector2d(renderer.currentWidth * 0.5, renderer.currentHeight * 0.5);
		for (LootCollectAnimation animation : renderer.gameDataReceiver.lootCollectAnimations) {
			float animProgress = AnimationProgressCalculator.calculateProgress(animation.timestamp, 500);
			float size = 256 * uiScale * animation.size * animProgress;
			y = AnimationProgressCalculator.smoothstep(0, 1, animProgress);
			// The end point sits above the top edge by the current icon size. Its x is
			// animation.targetX taken as a fraction of the width.
			Vector2d end = new Vector2d(animation.targetX * renderer.currentWidth, renderer.currentHeight + size);
			// x must be computed before the next line overwrites y, since both use the eased
			// progress held in y.
			x = (float)(start.x + (y * (end.x - start.x)));
			y = (float)(start.y + (y * (end.y - start.y)));
			renderer.imageRenderer.drawImage(animation.icon, x, y, size, size);
		}
	}

}
