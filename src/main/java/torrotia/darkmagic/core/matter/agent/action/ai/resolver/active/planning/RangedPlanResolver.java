/*
 * Offers a ranged attack plan wrapped in Replan, with a supplier that builds a new
 * RangedAttackPlan per invocation from the stored range, attack type and post-finish wait time. It
 * is returned only when planning succeeds on the board.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.action.plan.RangedAttackPlan;
import torrotia.darkmagic.core.matter.agent.action.plan.Replan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class RangedPlanResolver implements PlanResolver {

	private final int range;
	private final ControllableAgent.AttackType attack;
	/**
	 * Passed to withWaitTimeAfterFinish on every plan the supplier builds.
	 */
	private final int waitTime;
	
	public RangedPlanResolver() {
		this.range = 4;
		this.attack = ControllableAgent.AttackType.A1;
		this.waitTime = 24;
	}
	
	public RangedPlanResolver(int range, ControllableAgent.AttackType attack, int afterWaitTime) {
		this.range = range;
		this.attack = attack;
		this.waitTime = afterWaitTime;
	}
	
	public RangedPlanResolver(ObjectNode json) {
		// Only range is configurable from JSON: a missing key gives 4, and a non-numeric value
		// gives 0 through asInt. For example, range 6 yields range 6, attack A1 and wait 24, which
		// are the same defaults as the no-argument constructor.
		this.range = Optional.ofNullable(json.get("range")).map(JsonNode::asInt).orElse(4);
		this.attack = ControllableAgent.AttackType.A1;
		this.waitTime = 24;
	}	

	@Override
	public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {				
		return Optional.<Plan>of(
				new Replan(() -> new RangedAttackPlan(	
					agent,
					target,
					agent::createMovementAction,
					dir -> agent.createAttackAction(attack, dir),
					range
				).withWaitTimeAfterFinish(this.waitTime))
			)
			.filter(p -> p.planningAndFeasibility(board))
		;	
	}
}
