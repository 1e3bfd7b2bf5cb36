/*
 * Makes an agent attack the nearest agent of the opposite team. With no active plan, it finds the
 * closest opponent within visionRange, asks the PlanResolver for an attack plan and returns that
 * plan's first step. Later calls keep stepping the stored plan. The plan is dropped when the
 * previous action was aborted, when the remembered target is farther than targetMaxRange plus two,
 * or when the plan runs out. currentPlan and closestAgent persist across resolve calls, so each
 * instance keeps its own target and plan.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.active;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class AttackOnSightResolver implements ActionResolver {
	private final PlanResolver planResolver;
	private final int targetMaxRange;
	private final int visionRange;
	private Plan currentPlan;
	private Agent closestAgent;

	public AttackOnSightResolver(PlanResolver planResolver) {
		// Defaults: give up on targets at distance 10 or more, and search within a radius of 5.
		this(planResolver, 10, 5);
	}

	public AttackOnSightResolver(PlanResolver planResolver, int targetMaxRange, int visionRange) {
		this.targetMaxRange = targetMaxRange;
		this.visionRange = visionRange;
		this.planResolver = planResolver;
	}

	public AttackOnSightResolver(ObjectNode json) {
		this.planResolver = PlanResolver.fromJson(json.get("planResolver"));
		// A missing key falls back to the same defaults; a present but non-numeric value becomes 0
		// through Jackson's asInt.
		this.targetMaxRange = Optional.ofNullable(json.get("targetMaxRange")).map(JsonNode::asInt).orElse(10);
		this.visionRange = Optional.ofNullable(json.get("visionRange")).map(JsonNode::asInt).orElse(5);
	}

	@Override
	public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
		if (currentPlan != null) {
			// An aborted step discards the whole plan and returns a WaitAction(10) instead of
			// replanning immediately.
			if (previousActionStatus == Action.Status.ABORTED) {
				currentPlan = null;
				return Optional.of(new WaitAction(10));
			}else {
				int dist = getDistance(agent, closestAgent);			
				// The two-unit slack keeps a pursuit going slightly past targetMaxRange. With the
				// default of 10, the target is lost only beyond distance 12. A null position
				// yields MAX_VALUE, which also counts as lost.
				if ( dist > targetMaxRange + 2) {
					//Lost target
					DebugLog.create(getClass()).debug("%s lost sight of target", agent.getId());
					currentPlan = null;
					return Optional.empty();
				}

				Optional<Action> planAction =  currentPlan.next(board);
				if(planAction.isPresent()) {
					return planAction;
				}else {
					// The plan is exhausted, so the code searches for a new target in this same
					// call.
					currentPlan = null;
					//Fall through to try to get new plan
				}
			}
		}
		
		closestAgent = board.getRooster().getClosestWithinRange(Team.getOpposite(agent.getTeam()), agent.getPosition(), visionRange).orElse(null);
		
		if (closestAgent == null) {
			return Optional.empty();
		}

		int dist = getDistance(agent, closestAgent);
		// A fresh target must be strictly closer than targetMaxRange. For example, distance 4
		// passes, and distance 10 is rejected.
		if (dist >= targetMaxRange) {
			closestAgent = null;
			return Optional.empty();
		} else if (dist >= visionRange && closestAgent == null) {
			return Optional.empty();
		}

		// If no plan comes back, currentPlan stays null and the next line returns empty.
		planResolver.getAttackPlan(board, agent, closestAgent).ifPresent(plan -> currentPlan = plan);

		return Optional.ofNullable(currentPlan).flatMap(p -> p.next(board));
	}

	private int getDistance(Agent a, Agent b) {
		if (a.getPosition() == null || b.getPosition() == null) {
			return Integer.MAX_VALUE;
		}
		return Point2.euclideanDistance(a.getPosition(), b.getPosition());
	}
}
