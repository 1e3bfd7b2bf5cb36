/*
 * Moves a player-controlled agent to a fixed destination on the current board, read from the JSON
 * "destination" object. Other interactors are ignored and get false.
 */
package torrotia.darkmagic.core.event.map;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocalTeleportEvent implements InteractorEvent {

        private final Point2 destination;

        public LocalTeleportEvent(ObjectNode json) {
                destination = new Point2((ObjectNode) json.get("destination"));
        }

        @Override
        public boolean trigger(Interactor interactor) {
                if (!isPlayerControlled(interactor)) {
                        return false;
                }
                // The destination is an absolute board position, not an offset from where the
                // agent stands.
                GameContext.logic.getBoard().moveAgent((Agent) interactor, destination);
                return true;
        }

}
