package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Installs a fixed agent as the player in the game logic when triggered, ignoring the interactor
 * that triggered it.
 */
public class SetPlayerEvent implements InteractorEvent {
	private final ControllableAgent agent;
	public SetPlayerEvent(ControllableAgent agent) {
		this.agent = agent;
	}
	/**
	 * The agent comes from the JSON field "player", while NewGameEvent reads its agent from
	 * "agent"; both parse it with an empty event factory.
	 */
	public SetPlayerEvent(ObjectNode json) {
		// Id does not matter here for player
		agent = (ControllableAgent) Agent.fromJson((ObjectNode) json.get("player"), EventFactory.empty(), "player");
	}
	@Override
	public boolean trigger(Interactor interactor) {
		GameContext.logic.setPlayer(agent);
		return true;
	}
}
