/*
 * Chooses an agent's next action by asking an active resolver first and an idle resolver second.
 * When neither yields an action, it pauses and answers empty until its delay ticker's next()
 * returns true. On that same call it consults the resolvers again.
 */
package torrotia.darkmagic.core.matter.agent.action.ai;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle.IdleActionResolver;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class CompositeBrain implements Brain
{
	private final ControllableAgent agent;
	private final ActionResolver idleResolver;
	private final ActionResolver activeResolver;
	private final Ticker decisionDelay;
	/**
	 * Set when both resolvers came back empty, and cleared once the delay ticker fires.
	 */
	private boolean decisionPauseOn = false;

	public CompositeBrain(ControllableAgent agent, ActionResolver activeResolver)
	{
		// Uses the default idle resolver and a delay of 32, the same delay used when the JSON
		// omits decisionDelay.
		this(agent, new IdleActionResolver(), activeResolver, 32);
	}

	public CompositeBrain(ControllableAgent agent, ActionResolver idleResolver, ActionResolver activeResolver)
	{
		this(agent, idleResolver, activeResolver, 32);
	}

	public CompositeBrain(ControllableAgent agent
			, ActionResolver idleResolver
			, ActionResolver activeResolver
			, int decisionDelay)
	{
		this.agent = agent;
		this.idleResolver = idleResolver;
		this.activeResolver = activeResolver;
		this.decisionDelay = new Ticker(decisionDelay);
	}

	public CompositeBrain(ObjectNode json, ControllableAgent agent)
	{
		this.agent = agent;
		this.idleResolver = ActionResolver.fromJson(json.get("idleResolver"));
		this.activeResolver = ActionResolver.fromJson(json.get("activeResolver"));
		this.decisionDelay = new Ticker(Optional.ofNullable(json.get("decisionDelay"))
				.map(JsonNode::asInt).orElse(32));
	}

	@Override
	public Optional<Action> nextDecision(Board board, Action.Status previousActionStatus)
	{
		if (decisionPauseOn)
		{
			// The ticker is only advanced while paused, so its count applies to paused calls only.
			decisionPauseOn = !decisionDelay.next();

			if (decisionPauseOn)
			{
				return Optional.empty();
			}
		}

		// The active resolver takes precedence, and the idle one is asked only when the active one
		// returns nothing.
		Optional<Action> nextDecision = activeResolver.resolve(board, agent, previousActionStatus);
		if (nextDecision.isEmpty())
		{
			nextDecision = idleResolver.resolve(board, agent, previousActionStatus);
		}
		if (nextDecision.isEmpty())
		{
			decisionPauseOn = true;
		}

		return nextDecision;
	}
}
