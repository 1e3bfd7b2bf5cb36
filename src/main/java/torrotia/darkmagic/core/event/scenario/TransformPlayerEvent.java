/*
 * Swaps the player-controlled agent for a new agent built from stored JSON, keeping the same board
 * square. The constructor keeps the nested agent object. Each successful trigger builds a new
 * agent from it, clears the old agent from its square, registers the new agent as the player and
 * places it at that square.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * Replaces the player agent with a new agent built from the "agent" json, at the same position.
 */
public class TransformPlayerEvent implements InteractorEvent {
    private final ObjectNode agentJson;

    public TransformPlayerEvent(final ObjectNode json) {
        super();
        // A non-object value under this key throws ClassCastException here, at construction.
        agentJson = (ObjectNode) json.get("agent");
    }

    @Override
    public boolean trigger(final Interactor interactor) {

        // Only player-controlled interactors cause a transform; for any other interactor this
        // returns false and changes nothing.
        if (!isPlayerControlled(interactor)) {
            return false;
        }

        final ControllableAgent agent = GameContext.logic.getPlayer();

        // Each trigger builds a distinct agent with no events and a fresh random UUID string, and
        // the cast requires the JSON to describe a controllable agent.
        final ControllableAgent newAgent = (ControllableAgent) Agent.fromJson(agentJson, EventFactory.empty(), UUID.randomUUID().toString());

        final Point2 position = agent.getPosition();

        // The position is read before the square is cleared, so the new agent lands where the old
        // player stood.
        GameContext.logic.getBoard().clear(position, Basket::clearAgent);

        agent.setPosition(position);

        GameContext.logic.setPlayer(newAgent);

        GameContext.logic.getBoard().setAgent(newAgent, position);

        return true;
    }

}
