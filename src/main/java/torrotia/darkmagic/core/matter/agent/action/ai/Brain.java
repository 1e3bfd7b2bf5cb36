/*
 * Decides an agent's next action. Implementations come from a standard factory that wraps a plan
 * resolver, or from JSON that names the concrete class.
 */
package torrotia.darkmagic.core.matter.agent.action.ai;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface Brain
{
	/**
	 * Wraps the plan resolver in an AttackOnSightResolver and uses that as the active resolver of
	 * a CompositeBrain with the default idle resolver and delay.
	 */
	static Brain standard(ControllableAgent agent, PlanResolver activeResolver)
	{
		return new CompositeBrain(agent, new AttackOnSightResolver(activeResolver));
	}

	/**
	 * A null node gives an empty result. Otherwise the class named in the node is built
	 * reflectively through its (ObjectNode, ControllableAgent) constructor.
	 */
	static Optional<Brain> fromJson(JsonNode brainJson, ControllableAgent agent)
	{
		return Optional.ofNullable(brainJson)
				.map(j -> new ReflectBuilder<Brain>(MapItemFactory.getClassName(j))
						.withConstructorParamClasses(ObjectNode.class, ControllableAgent.class)
						.withConstructorParams(j, agent))
				.map(ReflectBuilder::get);
	}

	/**
	 * Returns the next action, or an empty optional if none was decided.
	 */
	Optional<Action> nextDecision(Board board, Action.Status previousActionStatus);
}
