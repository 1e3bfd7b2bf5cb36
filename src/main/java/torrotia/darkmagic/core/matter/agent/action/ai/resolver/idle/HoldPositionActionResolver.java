/*
 * Keeps an idle agent at its initial position. When displaced, it builds a MovePlan back there and
 * feeds that plan's steps one per call, and when home it turns to a random direction. The current
 * plan is the only state carried between calls.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.MovePlan;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class HoldPositionActionResolver implements ActionResolver {
	private Plan currentPlan;

	public HoldPositionActionResolver(ObjectNode json) {

	}

	@Override
	public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
		// An aborted step or an exhausted plan drops the plan and waits 20, so replanning happens
		// on the following call. After the last step home, one wait comes before the first turn.
		if (currentPlan != null) {
			if (previousActionStatus == Action.Status.ABORTED) {
				currentPlan = null;
				return Optional.of(new WaitAction(20));
			}else {
				Optional<Action> planAction =  currentPlan.next(board);
				if(planAction.isPresent()) {
					return planAction;
				}else {
					currentPlan = null;
					return Optional.of(new WaitAction(20));
				}
			}
		}
		
		if (agent.getInitialPosition().equals(agent.getPosition())) {
			return agent.createTurnAction(CardinalDirection.randomDirection());
		}
		
		currentPlan = new MovePlan(agent, agent.getInitialPosition(), agent::createMovementAction);
		if(currentPlan.planningAndFeasibility(board)) {
			return currentPlan.next(board);
		}else {
			return Optional.empty();
		}
	}
}
