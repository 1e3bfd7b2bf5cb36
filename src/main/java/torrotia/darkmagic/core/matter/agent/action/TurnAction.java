/*
 * Turns an agent to a new facing without moving it, after a delay counted by a ticker sized by
 * TURN_SENSITIVITY.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.util.Ticker;

public class TurnAction implements Action
{
	private final Agent agent;
	private final CardinalDirection direction;
	private final Ticker turn = new Ticker(GlobalConstants.TURN_SENSITIVITY);

	public TurnAction(Agent agent, CardinalDirection vector)
	{
		this.agent = agent;
		this.direction = vector;
	}

	@Override
	public Status doStep(Board board)
	{
		// The facing changes only when the ticker completes. A turn cut short before then leaves
		// the facing as it was, which is why killCleanup is empty.
		return turn.next(() -> agent.setCurrentDirection(direction))
				? Status.FINISHED : Status.ONGOING;
	}

	@Override
	public void killCleanup(Board board) {}
}
