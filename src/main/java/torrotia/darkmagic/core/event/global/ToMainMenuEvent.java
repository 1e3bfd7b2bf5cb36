/*
 * Returns the game to the main menu by swapping the player for the main-menu boat, loading the
 * main-menu map for that new player and switching the quick menu off. The JSON constructor ignores
 * its argument, so any event data is unused.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.matter.agent.npc.Boat;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class ToMainMenuEvent implements InteractorEvent {

    public ToMainMenuEvent() {}

    public ToMainMenuEvent(ObjectNode json) {}

    @Override
    public boolean trigger(Interactor interactor) {
        GameContext.logic.setPlayer(Boat.mainMenuBoat());

        // The player has to be replaced first, because the map load is triggered on whatever
        // getPlayer returns at this point.
        new LoadMapEvent(GlobalConstants.MAIN_MENU_LOCATION).trigger(GameContext.logic.getPlayer());

        GameContext.logic.setQuickMenuEnabled(false);

        return true;
    }
}
