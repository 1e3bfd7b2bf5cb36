/*
 * Makes an agent interact with what it stands on or faces. The interaction runs through the
 * callbacks of a three-tick ticker, and the step reports FINISHED when the ticker yields it and
 * ONGOING otherwise.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.util.Ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Interacts with the item the player is focusing (facing and positioned against) */
public class InteractAction implements Action {
	private final Agent agent;
	private final Ticker ticker = new Ticker(3);

	public InteractAction(Agent agent) {
		this.agent = agent;
	}

	@Override
	public Status doStep(Board board) {
		return ticker.next(() -> interact(board), () -> Optional.of(Status.FINISHED)).orElse(Status.ONGOING);
	}

	private void interact(Board board) {
		// Candidate order sets priority: a simple interactor on the agent's own tile, then an
		// agent on the facing tile, then a simple interactor there.
		List<Interactor> candidates = new ArrayList<>();
		// Current position
		board.get(agent.getPosition(), Basket::getSimpleInteractor).ifPresent(candidates::add);

		// Facing position
		Point2 facing = agent.getPosition().add(agent.getCurrentDirection().dir);

		// Agent
		board.get(facing, Basket::getAgent).ifPresent(candidates::add);

		// Simple interactor
		board.get(facing, Basket::getSimpleInteractor).ifPresent(candidates::add);

		// Interact with a candidate
		for (Interactor interactee : candidates) {
			// The first candidate that accepts the interaction ends the search, so at most one
			// interaction succeeds per call.
			if (interactee.interact(board, agent)) {
				return;
			}
		}
	}

	@Override
	public void killCleanup(Board board) {
	}
}
