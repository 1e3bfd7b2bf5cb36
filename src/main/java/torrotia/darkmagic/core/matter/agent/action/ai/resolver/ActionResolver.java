/*
 * Contract for choosing an agent's next action from the board and from how its previous action
 * ended, plus a factory that creates implementations from map JSON.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface ActionResolver {
	Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus);

	/**
	 * Builds the class named in the JSON through its single-ObjectNode constructor, handing it the
	 * same node to read its settings from.
	 */
	static ActionResolver fromJson(JsonNode resolverJson) {
		return new ReflectBuilder<ActionResolver>(MapItemFactory.getClassName(resolverJson))
			.withConstructorParamClasses(ObjectNode.class)
			.withConstructorParams(resolverJson)
			.get();
	}
}
