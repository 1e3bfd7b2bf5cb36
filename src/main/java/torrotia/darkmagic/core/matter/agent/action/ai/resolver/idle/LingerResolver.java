/*
 * Makes an agent turn to face a random cardinal direction, without moving, using a per-instance
 * Ticker built with 4 to pace the turns. The JSON constructor takes no settings from its input.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class LingerResolver implements ActionResolver {

	private final Ticker waitingTicker = new Ticker(4);

	public LingerResolver() {

	}

	public LingerResolver(ObjectNode json) {

	}

	@Override
	public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
		// The first callback is a no-op; the second callback creates the turn. The Ticker's count
		// across calls decides what is returned.
		return waitingTicker.next(()->{}, () -> getRandomTurnAction(board, agent));
	}

	private Optional<Action> getRandomTurnAction(Board b, ControllableAgent agent) {
		return agent.createTurnAction(CardinalDirection.randomDirection());
	}
}
