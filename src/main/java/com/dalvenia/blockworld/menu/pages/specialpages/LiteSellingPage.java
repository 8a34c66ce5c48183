/*
 * Builds a page asking the player to buy the full version, ending with buy and continue buttons
 * that both close every menu page. The constructor reads the played time once to choose the
 * greeting line. It stacks paragraphs and spacers in a vertical layout and nests a second layout
 * holding the two buttons in a random order. show() sets the background and disables the back
 * button, so the page is left through a button; hide() and both button handlers turn it back on.
 */
package com.dalvenia.blockworld.menu.pages.specialpages;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.uicomponents.basics.AbstractPage;
import com.dalvenia.blockworld.menu.uicomponents.basics.Button;
import com.dalvenia.blockworld.menu.uicomponents.basics.EventHandler;
import com.dalvenia.blockworld.menu.uicomponents.elements.FreeSpaceElement;
import com.dalvenia.blockworld.menu.uicomponents.elements.TextParagraph;
import com.dalvenia.blockworld.menu.uicomponents.layouts.LinearLayout;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;

public class LiteSellingPage extends AbstractPage {

    LinearLayout layout = new LinearLayout();

    public LiteSellingPage(final GameEngine gameEngine) {
        addUiComponent(layout);
        layout.setMargin(25,25,25,25);

        // The stored count is divided by 60 for minutesPlayed and that by 60 again for
        // hoursPlayed, both rounded down; for example, 7500 gives 125 minutes and 2 hours.
        int minutesPlayed = (int) Math.floor((float) gameEngine.configurationManager.getInteger("time_played", 0) / 60.0f);
        int hoursPlayed = (int) Math.floor((float) minutesPlayed / 60.0f);

        layout.addUiComponent(new TextParagraph("Dear BlockWorld User,", PaintFactory.getPaint(24), true));
        layout.addUiComponent(new FreeSpaceElement(0,10));

        // Needs at least two whole hours: 5400 gives 90 minutes but only 1 hour, so the minutes
        // sentence ("about 90 minutes") is chosen instead.
        if (hoursPlayed > 1)
            layout.addUiComponent(new TextParagraph("I see you like BlockWorld. You've played more than " + hoursPlayed + " hours.", PaintFactory.getPaint(22), false));
        else
            layout.addUiComponent(new TextParagraph("I see you like BlockWorld. You've played about " + minutesPlayed + " minutes.", PaintFactory.getPaint(22), false));

        layout.addUiComponent(new FreeSpaceElement(0,10));

        layout.addUiComponent(new TextParagraph("Help me to funding the development of BlockWorld! Please buy the full version to keep this project alive.", PaintFactory.getPaint(22), false));

        layout.addUiComponent(new FreeSpaceElement(0,15));
        layout.addUiComponent(new TextParagraph("Only $ 4.99 for a lovely game", PaintFactory.getPaint(32, 200,0,0,255), true));
        layout.addUiComponent(new FreeSpaceElement(0,15));

        layout.addUiComponent(new TextParagraph("The full version allows you to:", PaintFactory.getPaint(22), true));
        layout.addUiComponent(new TextParagraph("- Play Level 10+ and craft more things!", PaintFactory.getPaint(22), false));
        layout.addUiComponent(new TextParagraph("- Use Small and XS Block Sizes", PaintFactory.getPaint(22), false));
        layout.addUiComponent(new TextParagraph("- Have multiple savegame slots!", PaintFactory.getPaint(22), false));
        layout.addUiComponent(new TextParagraph("- Play the Builder Mode where you have unlimited blocks!", PaintFactory.getPaint(22), false));
        layout.addUiComponent(new TextParagraph("- No more Ads!", PaintFactory.getPaint(22), false));
        layout.addUiComponent(new FreeSpaceElement(0,20));

        layout.addUiComponent(new TextParagraph("... and allows me to continue improving this game! Thank you.", PaintFactory.getPaint(22), false));
        layout.addUiComponent(new FreeSpaceElement(0,20));

        // Holds the two buttons and a spacer 30 wide between them; flow is set to 1 before
        // anything is added to it.
        LinearLayout horizontalLayout = new LinearLayout();
        horizontalLayout.flow = 1;
        layout.addUiComponent(horizontalLayout);

        Button buyButton = new Button("Buy BlockWorld", 250, 64, new EventHandler() {
            @Override
            public void run(GameEngine gameEngine, PointerEvent event) {
                // Turns the back button back on before closing, since show() disabled it; all
                // pages are closed first, then the market is opened.
                gameEngine.menuManager.pageController.backButtonEnabled = true;
                gameEngine.menuManager.pageController.closeAllPages();
                gameEngine.liteSellingManager.openMarket();
            }
        });

        Button continueButton = new Button("Continue", 200, 64, new EventHandler() {
            @Override
            public void run(GameEngine gameEngine, PointerEvent event) {
                // Same exit as the buy button but without opening the market.
                gameEngine.menuManager.pageController.backButtonEnabled = true;
                gameEngine.menuManager.pageController.closeAllPages();
            }
        });

        // The order is picked once per construction with about even odds, so it stays fixed for as
        // long as this page instance exists.
        if (Math.random()<0.5)
        {
            horizontalLayout.addUiComponent(buyButton);
            horizontalLayout.addUiComponent(new FreeSpaceElement(30,0));
            horizontalLayout.addUiComponent(continueButton);
        } else {
            horizontalLayout.addUiComponent(continueButton);
            horizontalLayout.addUiComponent(new FreeSpaceElement(30,0));
            horizontalLayout.addUiComponent(buyButton);
        }

    }

    @Override
    public void open(GameEngine gameEngine) { }

    @Override
    public void show(GameEngine gameEngine) {
        // Entering the page swaps the menu background and blocks the back button until a button
        // handler or hide() restores it.
        gameEngine.menuManager.pageController.menuBackground = R.drawable.menu_cell_noncraftable;
        gameEngine.menuManager.pageController.backButtonEnabled = false;
    }

    @Override
    public void hide(GameEngine gameEngine) {
        // Restores the back button on any exit, including exits that bypass both button handlers.
        gameEngine.menuManager.pageController.backButtonEnabled = true;
    }

    @Override
    public void close(GameEngine gameEngine) { }
}
