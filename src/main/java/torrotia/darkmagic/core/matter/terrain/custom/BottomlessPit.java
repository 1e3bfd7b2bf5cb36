/*
 * Makes a closed tile that kills and removes any non-flying interactor entering it and shows it
 * falling. The static enteredBy holds that logic so that other terrains, such as the falling
 * floor, can run it with themselves as the terrain.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.CustomClosedTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.FallingMatter;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class BottomlessPit extends CustomClosedTerrain implements Terrain {

    public BottomlessPit(ObjectNode json) {
        super(json);
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
        enteredBy(this, interactor, board);
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public boolean isDeadly() {
        return true;
    }

    // Implements a bottomless pit. To be used by other pits too
    public static void enteredBy(Terrain terrain, Interactor interactor, Board board) {
        // Flying interactors pass over untouched, so nothing is cleared or shown.
        if (interactor.isFlying()) {
            return;
        }

        // Agents get their life set to zero before being cleared from the board. Anything else is
        // removed from the simple-interactor slot at its own position.
        if (interactor instanceof Agent) {
            interactor.getLife().setLevel(0L);
            board.clearAgent((Agent) interactor);
        } else {
            board.clear(interactor.getPosition(), Basket::clearSimpleInteractor);
        }
        // The falling visual is placed at the terrain's position rather than the interactor's, and
        // it reuses the interactor's render instructions.
        FallingMatter.setup(board, terrain.getPosition(), interactor.getRenderInstructions());
    }
}
