/*
 * Swaps the player's character: a player-controlled trigger builds a BlueWizard if the current
 * player is a PurpleMan, otherwise a PurpleMan, gives it spell2, spell3 and a milestone, then
 * takes the old agent off its cell and makes the new one the player on that same cell.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class PurpleManEvent implements InteractorEvent {

	/**
	 * Takes no configuration; the JSON object is ignored.
	 */
	public PurpleManEvent(ObjectNode json) {
	}

	@Override
	public boolean trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return false;
		}
		
		ControllableAgent agent = GameContext.logic.getPlayer();
		ControllableAgent newAgent = agent instanceof PurpleMan ? new BlueWizard() : new PurpleMan();
		
		newAgent.getProgress().spell2 = true;
		newAgent.getProgress().spell3 = true;
		newAgent.getProgress().milestones.add("You found purple man :)");

		// The position is captured before clearing so the new agent can be placed on the exact
		// cell the old one held.
		Point2 position = agent.getPosition();
		GameContext.logic.getBoard().clear(position, Basket::clearAgent);
		agent.setPosition(position);
		// The logic's player is switched before the new agent is put on the board.
		GameContext.logic.setPlayer(newAgent);
		GameContext.logic.getBoard().setAgent(newAgent, position);

		return true;
	}
}
