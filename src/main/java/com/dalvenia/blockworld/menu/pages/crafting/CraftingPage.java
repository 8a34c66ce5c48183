/*
 * Lists every recipe of the crafting manager as a row of two grid cells and crafts a recipe when
 * its result cell is clicked. show sets the menu background and calls buildRecipes, which rebuilds
 * recipesLayout from scratch. The result cell's click runs craft, which asks whyNotCraftable for a
 * reason. If there is one, craft posts it as an error notification; otherwise it takes the
 * ingredients out of the inventory, adds the result and rebuilds, so the craftable marks follow
 * the new counts. The constructor builds only the fixed heading, so the rows exist only once show
 * has run.
 */
package com.dalvenia.blockworld.menu.pages.crafting;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.crafting.CraftingRecipe;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.game.datastructures.inventory.InventoryObject;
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
 * One row for each crafting recipe: the result, marked craftable or not, and what it takes. A
 * click on the result crafts it, or says why it cannot.
 */
public class CraftingPage extends AbstractPage {

	/**
	 * The page's single top-level layout; recipesLayout sits inside it below the heading and
	 * spacer, so clearing recipesLayout leaves the heading in place.
	 */
	final LinearLayout layout = new LinearLayout();
	final LinearLayout recipesLayout = new LinearLayout();

	public CraftingPage(GameEngine gameEngine) {
		addUiComponent(layout);
		layout.setMargin(25, 25, 25, 25);

		layout.addUiComponent(new TextParagraph("Crafting", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
		layout.addUiComponent(new FreeSpaceElement(0, 35));
		layout.addUiComponent(recipesLayout);
	}

	/**
	 * Rebuilt on every show and after crafting, so the marks follow the inventory and level.
	 */
	void buildRecipes(GameEngine gameEngine) {
		// Cleared first so a rebuild replaces the rows rather than appending a second copy of
		// every recipe.
		recipesLayout.clearAllUiComponents();
		for (final CraftingRecipe recipe : gameEngine.craftingManager.recipes) {
			LinearGridLayout grid = new LinearGridLayout();
			grid.cellSize = 50;

			LinearGridCellElement resultCell = new LinearGridCellElement(6);
			resultCell.label = amountAndName(gameEngine, recipe.result);
			// The mark is computed once here, so it changes only on the next rebuild, not while
			// the page stays shown.
			resultCell.backgroundImage = whyNotCraftable(gameEngine, recipe) == null ? R.drawable.menu_cell_craftable : R.drawable.menu_cell_noncraftable;
			resultCell.setOnClickEvent(new EventHandler() {
				@Override
				public void run(GameEngine gameEngine, PointerEvent event) {
					craft(gameEngine, recipe);
				}
			});
			grid.addCellElement(resultCell);

			// Joined with ", " between entries, e.g. two ingredients give "Level 2: 4 x <name>, 1
			// x <name>"; with no ingredients the label ends right after the colon.
			String ingredients = "";
			for (InventoryObject ingredient : recipe.ingredients) {
				ingredients += (ingredients.length() == 0 ? "" : ", ") + amountAndName(gameEngine, ingredient);
			}
			LinearGridCellElement ingredientsCell = new LinearGridCellElement(8);
			ingredientsCell.label = "Level " + recipe.levelRequired + ": " + ingredients;
			grid.addCellElement(ingredientsCell);

			recipesLayout.addUiComponent(grid);
		}
	}

	String amountAndName(GameEngine gameEngine, InventoryObject inventoryObject) {
		// Rounds the count to a whole number for display only, so a count of 2.6 shows as 3 even
		// though whyNotCraftable compares to four decimals.
		return Math.round(inventoryObject.count) + " x " + gameEngine.itemManager.get(inventoryObject.itemId).name;
	}

	/**
	 * Null when the recipe can be crafted, otherwise the reason.
	 */
	String whyNotCraftable(GameEngine gameEngine, CraftingRecipe recipe) {
		// The level is checked before any ingredient, so a player lacking both sees only the level
		// message; among ingredients, the first one short in recipe order is reported.
		if (gameEngine.player.level < recipe.levelRequired) {
			return "You need level " + recipe.levelRequired + " to craft this!";
		}
		for (InventoryObject ingredient : recipe.ingredients) {
			InventoryObject held = gameEngine.inventoryManager.findObjectInInventory(ingredient.itemId);
			// The held count is rounded to four decimals before comparing, so float drift does not
			// block a craft: 2.99996 rounds to 3.0 and satisfies a need of 3.
			if (held == null || Math.round(held.count * 10000) / 10000f < ingredient.count) {
				return "Not enough " + gameEngine.itemManager.get(ingredient.itemId).name + "!";
			}
		}
		return null;
	}

	void craft(GameEngine gameEngine, CraftingRecipe recipe) {
		// Checked again at click time, since the inventory or level may have changed after the row
		// was built.
		String reason = whyNotCraftable(gameEngine, recipe);
		if (reason != null) {
			gameEngine.messageManager.addNotificationMessage(reason, R.drawable.hud_message_error);
			return;
		}
		for (InventoryObject ingredient : recipe.ingredients) {
			InventoryObject held = gameEngine.inventoryManager.findObjectInInventory(ingredient.itemId);
			// whyNotCraftable has just found each listed item in the inventory; counts are reduced
			// in place on the inventory's own objects.
			held.count -= ingredient.count;
			// Rounded to four decimals, as BaseBlockItem does, so float leftovers count as empty.
			if (Math.round(held.count * 10000) / 10000f == 0) {
				gameEngine.inventoryManager.remove(held);
			}
		}
		// A new object, so the inventory never holds, and later changes, the recipe's own result
		// object.
		gameEngine.inventoryManager.add(new InventoryObject(recipe.result.itemId, recipe.result.count));
		// Rebuilt so every row's mark reflects the reduced ingredients and the added result.
		buildRecipes(gameEngine);
	}

	@Override
	public void open(GameEngine gameEngine) {
	}

	@Override
	public void show(GameEngine gameEngine) {
		gameEngine.menuManager.pageController.menuBackground = R.drawable.menu_crafting_background;
		buildRecipes(gameEngine);
	}

	@Override
	public void hide(GameEngine gameEngine) {
	}

	@Override
	public void close(GameEngine gameEngine) {
	}
}
