/*
 * Offers a melee attack plan wrapped in Replan, whose supplier constructs a fresh MeleeAttackPlan
 * each time it is invoked. The heuristic chosen at construction either tolerates or avoids lines
 * of fire. The wrapper is returned only if its planning reports feasibility on the board.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.ai.Heuristics;
import torrotia.darkmagic.core.matter.agent.action.plan.MeleeAttackPlan;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.action.plan.Replan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class MeleeReplanResolver implements PlanResolver {
	
	private final boolean avoidLineOfFire;
	private final ControllableAgent.AttackType attack;
	
	public MeleeReplanResolver(boolean avoidLineOfFire, ControllableAgent.AttackType attack) {
		this.avoidLineOfFire = avoidLineOfFire;
		this.attack = attack;
	}
	
	public MeleeReplanResolver(ObjectNode json) {
		// A missing key means false, while for example avoidLineOfFire set to true selects
		// manhattanAvoidFireHeuristic below. The attack type is not read from JSON and is fixed to
		// A1.
		this.avoidLineOfFire = Optional.ofNullable(json.get("avoidLineOfFire")).map(JsonNode::asBoolean).orElse(false);
		this.attack = ControllableAgent.AttackType.A1;
	}	

	@Override
	public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {				
		return Optional.<Plan>of(
				new Replan(() -> new MeleeAttackPlan(	
					agent,
					target,
					avoidLineOfFire ?
						Heuristics::manhattanAvoidFireHeuristic :
						Heuristics::manhattanLineOfFireHeuristic,
					agent::createMovementAction,
					dir -> agent.createAttackAction(attack, dir)
				))
			)
			.filter(p -> p.planningAndFeasibility(board))
		;	
	}
}
