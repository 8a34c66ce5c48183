/*
 * Builds a scrolling settings page whose selectors each store a choice under a configuration key,
 * with painted images behind them. The constructor adds a drawing callback ahead of a vertical
 * layout, then appends headings, selectors, info blocks and spacers to that layout in display
 * order. Two selectors react to changes: the visual style one raises a texture reset flag on the
 * shared render synchronizer, and the viewing distance one toggles a warning block. show()
 * re-applies that warning rule from the stored value each time the page is shown.
 */
package com.dalvenia.blockworld.menu.pages.options;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.InfoBlock;
import com.dalvenia.blockworld.menu.uicomponents.basics.SelectionElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.ArbitraryRenderingCode;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;

public class PerformanceOptionPage extends AbstractPage {

    final LinearLayout layout = new LinearLayout();

    /**
     * Kept as a field so that both the distance selector's change callback and show() can switch
     * its enabled flag.
     */
    final InfoBlock viewingDistanceInfoBlock = new InfoBlock("Using \"Very High\" or higher requires a lot more computation power. This may result in lags or unsmooth behavior.", "performance_viewingdistance");

    public PerformanceOptionPage(final GameEngine gameEngine) {
        addUiComponent(new ArbitraryRenderingCode(new Runnable() {
            @Override
            public void run() {
                // The first image is stretched from the origin to 32 times the view width and
                // twice the view height, and the next one covers exactly one view.
                gameEngine.menuManager.menuRenderer.drawImage(R.drawable.menu_options_cell_performance, 0, 0, 32 * gameEngine.userControlManager.viewWidth, 2 * gameEngine.userControlManager.viewHeight);
                gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphab_40, 0, 0, gameEngine.userControlManager.viewWidth, gameEngine.userControlManager.viewHeight);
                // This overlay starts at 87.5% of the view height, shifted by scrollTop, with a
                // fixed height of 1024; for example, a view height of 800 and scrollTop 0 put its
                // top at 700.
                gameEngine.menuManager.menuRenderer.drawImage(R.drawable.alphaw_10, 0, 0.875f* gameEngine.userControlManager.viewHeight+scrollTop, gameEngine.userControlManager.viewWidth, 1024);
            }
        }));

        addUiComponent(layout);
        layout.setMargin(25, 25, 25, 25);

        layout.addUiComponent(new TextParagraph("Performance", PaintFactory.getPaint(48, 255, 255, 255, 255), true));
        layout.addUiComponent(new FreeSpaceElement(0,35));

        layout.addUiComponent(new TextParagraph("Visual Style", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
        // Options are added in display order, but their stored values differ from their positions:
        // Cartoon stores 2 and HD stores 0, so code reading this key must use the values, not the
        // list index.
        SelectionElement visualStyleSelector = new SelectionElement(gameEngine, 1, "performance_visualstyle", 0, 3);
        visualStyleSelector.addOptions("Cartoon", 2);
        visualStyleSelector.addOptions("Retro (8bit)", 1);
        visualStyleSelector.addOptions("HD", 0);
        visualStyleSelector.addOptions("HD Borderless", 3);
        visualStyleSelector.setOnChangeEvent(new Runnable() {
            @Override
            public void run() {
                // Only the flag is set here, while holding the synchronizer's monitor; acting on
                // resetTextures is left to whatever code reads it.
                synchronized (gameEngine.renderDataSynchronizer) {
                    gameEngine.renderDataSynchronizer.resetTextures = true;
                }
            }
        });
        layout.addUiComponent(visualStyleSelector);
        layout.addUiComponent(new FreeSpaceElement(0,35));

        layout.addUiComponent(new TextParagraph("Viewing Distance", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
        SelectionElement viewRangeSelector = new SelectionElement(gameEngine, 1, "video_viewing_distance", 20, 2);
        viewRangeSelector.addOptions("Low", 10);
        viewRangeSelector.addOptions("Normal", 20);
        viewRangeSelector.addOptions("High", 30);
        viewRangeSelector.addOptions("Very High", 40);
        viewRangeSelector.addOptions("Super High", 50);
        viewRangeSelector.addOptions("Extreme", 100);
        viewRangeSelector.setOnChangeEvent(new Runnable() {
            @Override
            public void run() {
                // Reads the stored distance with the same default of 20 the selector uses, so Very
                // High (40), Super High (50) and Extreme (100) show the warning; for example, High
                // stores 30, and 30 >= 40 is false, so the block is hidden.
                viewingDistanceInfoBlock.enabled = gameEngine.configurationManager.getInteger("video_viewing_distance", 20) >= 40;
            }
        });
        layout.addUiComponent(viewRangeSelector);

        // Added directly after the distance selector, so the warning appears beneath it whenever
        // it is enabled.
        layout.addUiComponent(viewingDistanceInfoBlock);
        layout.addUiComponent(new FreeSpaceElement(0,35));

        layout.addUiComponent(new TextParagraph("Level Generator Complexity", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
        SelectionElement levelGeneratorComplexitySelector = new SelectionElement(gameEngine, 1, "game_levelgenerator_complexity", 0, 3);
        levelGeneratorComplexitySelector.addOptions("Flat", 2);
        levelGeneratorComplexitySelector.addOptions("Medium Details", 0);
        levelGeneratorComplexitySelector.addOptions("High Details", 1);

        // Unlike the distance warning, this block sits above its selector and is never toggled by
        // this class.
        layout.addUiComponent(new InfoBlock("Choosing \"Flat\" will increase the performance!", "performance_complexitylevelgenerator"));
        layout.addUiComponent(levelGeneratorComplexitySelector);
        layout.addUiComponent(new FreeSpaceElement(0,35));

        layout.addUiComponent(new TextParagraph("World Loading Strategy", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
        // The default of 5000000 equals the Balanced option's value, while Very Fast stores 0.
        SelectionElement checkBreakTimeoutSelector = new SelectionElement(gameEngine, 1, "performance_threadcheckbreaktime2", 5000000, 2);

        checkBreakTimeoutSelector.addOptions("Smoothest", 20000000);
        checkBreakTimeoutSelector.addOptions("Smooth", 10000000);
        checkBreakTimeoutSelector.addOptions("Balanced", 5000000);
        checkBreakTimeoutSelector.addOptions("Very Fast", 0);
        layout.addUiComponent(checkBreakTimeoutSelector);
        layout.addUiComponent(new FreeSpaceElement(0,35));

        layout.addUiComponent(new TextParagraph("Automatic Performance Optimization", PaintFactory.getPaint(24, 255, 255, 255, 255), true));
        // Unlike the integer selectors above, this one takes a boolean default of true and boolean
        // option values.
        SelectionElement autoPerformanceOptimizationSelector = new SelectionElement(gameEngine, 3, "performance_autooptimization", true, 4);
        autoPerformanceOptimizationSelector.addOptions("Active", true);
        autoPerformanceOptimizationSelector.addOptions("Disabled", false);
        layout.addUiComponent(autoPerformanceOptimizationSelector);
    }

    @Override
    public void open(GameEngine gameEngine) { }

    @Override
    public void show(GameEngine gameEngine) {
        // Uses the same rule as the change callback, so the block matches the stored setting even
        // if the value changed while the page was not shown.
        viewingDistanceInfoBlock.enabled = gameEngine.configurationManager.getInteger("video_viewing_distance", 20) >= 40;
    }

    @Override
    public void hide(GameEngine gameEngine) {}

    @Override
    public void close(final GameEngine gameEngine) {}
}
