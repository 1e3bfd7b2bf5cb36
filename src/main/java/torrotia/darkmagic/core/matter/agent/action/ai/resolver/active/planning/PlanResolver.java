/*
 * Contract for resolvers that build an attack plan against a given target, with a factory that
 * instantiates implementations named in map JSON.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface PlanResolver {
	/**
	 * In the implementations here, an empty result means the plan failed its feasibility check.
	 */
	Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target);
	
	/**
	 * The named class needs a constructor taking a single ObjectNode.
	 */
	static PlanResolver fromJson(JsonNode resolverJson) {
		return new ReflectBuilder<PlanResolver>(MapItemFactory.getClassName(resolverJson))
			.withConstructorParamClasses(ObjectNode.class)
			.withConstructorParams(resolverJson)
			.get();
	}	
}
