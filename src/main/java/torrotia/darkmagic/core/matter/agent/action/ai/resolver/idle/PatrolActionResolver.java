/*
 * Walks an agent back and forth between two points, either given explicitly or derived from its
 * initial position plus a straight offset. The endpoints are resolved lazily on the first resolve,
 * since the derived form needs the agent. Each trip is a MovePlan whose steps are returned one per
 * call. After an abort or a completed trip there is a 20 wait before the next trip is planned.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.MovePlan;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class PatrolActionResolver implements ActionResolver {
	private boolean initialized = false;
	private Point2 p1;
	private Point2 p2;
	private Plan currentPlan;
	/**
	 * After init, this always holds the very p1 or p2 reference, which lets the toggle below
	 * compare by identity.
	 */
	private Point2 currentTo;
	private int straightLength;
	private CardinalDirection straightDirection;
	
	public PatrolActionResolver(Point2 p1, Point2 p2) {
		this.p1 = p1;
		this.p2 = p2;
		currentTo = p1;
	}

	public PatrolActionResolver(ObjectNode json) {		
		this.p1 = Optional.ofNullable((ObjectNode)json.get("p1")).map(Point2::new).orElse(null);
		this.p2 = Optional.ofNullable((ObjectNode)json.get("p2")).map(Point2::new).orElse(null);
		// Used only when p1 is absent; a missing key gives 0, which init rejects.
		this.straightLength = Optional.ofNullable(json.get("straightLength")).map(JsonNode::asInt).orElse(0);
		this.straightDirection = Optional.ofNullable(json.get("straightDirection")).map(JsonNode::asText).map(CardinalDirection::valueOf).orElse(null);
	}

	@Override
	public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
		init(agent);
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
		
		if (currentTo.equals(agent.getPosition())) {
			// Arrival flips the target to the other endpoint before planning the next leg.
			currentTo = currentTo == p1 ? p2 : p1;
		}
		
		currentPlan = new MovePlan(agent, currentTo, agent::createMovementAction);
		if(currentPlan.planningAndFeasibility(board)) {
			return currentPlan.next(board);
		}else {
			return Optional.empty();
		}
	}
	
	private void init(ControllableAgent agent) {
		if(initialized) {
			return;
		}
		initialized = true;
		if(p1 != null) {
			Require.notNull(p2);
			currentTo = p1;
			return;
		}
		Require.notNull(straightDirection);
		Require.isTrue(straightLength > 0);
		this.p2 = Require.notNull(agent.getInitialPosition());
		// For example, an initial position of (5,5), a direction vector of (1,0) and a length of 3
		// give p1 (8,5), so the patrol first walks out and then returns to the start.
		this.p1 = straightDirection.dir.multiply(straightLength).add(p2);
		currentTo = p1;
	}
}
