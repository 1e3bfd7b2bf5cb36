/*
 * Produces a one-shot melee attack plan toward a target, moving with the agent's own movement
 * actions and striking with a fixed attack type. The plan is offered only when it reports itself
 * feasible on the current board.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.ai.Heuristics;
import torrotia.darkmagic.core.matter.agent.action.plan.MeleeAttackPlan;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class DumbMeleePlanResolver implements PlanResolver {
	private final ControllableAgent.AttackType attack;

	public DumbMeleePlanResolver(ControllableAgent.AttackType attack) {
		this.attack = attack;
	}
	
	/**
	 * Ignores the JSON content, so resolvers loaded from maps always attack with A1.
	 */
	public DumbMeleePlanResolver(ObjectNode json) {
		this.attack = ControllableAgent.AttackType.A1;
	}


	@Override
	public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {
		// The filter runs planning once here, and if planningAndFeasibility fails the result is
		// empty.
		return Optional.<Plan>of(
				new MeleeAttackPlan(	
					agent,
					target,
					Heuristics::manhattanLineOfFireHeuristic,
					agent::createMovementAction,
					dir -> agent.createAttackAction(attack, dir)
				)
			).filter(p -> p.planningAndFeasibility(board));
	}
}
