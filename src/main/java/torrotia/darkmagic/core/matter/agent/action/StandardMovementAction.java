/*
 * Moves an agent one tile in a cardinal direction over several doStep calls. The first step
 * reserves the destination and starts the walk animation. Each step slides the render offset by a
 * share of a square's pixels. At the halfway tick the agent is moved on the board and its offset
 * is mirrored, so the slide carries on into the new tile. The last step zeroes the offset, fires
 * any event on the destination and runs the end callback.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.darkmagic.core.util.Ticker;

import java.util.function.Consumer;

public class StandardMovementAction implements Action
{
	private final Agent agent;
	private final Ticker move;
	private final CardinalDirection direction;
	private Point2 destination; // set when the move starts
	private final AnimationSequence anim;
	/**
	 * Pixels moved per step. With a square size of 32 and 5 parts this is 6, and the remainder of
	 * 2 goes to extraOffset. The first two steps then move 7 each, so the total is exactly 32.
	 */
	private final int offsetConstant;
	private int extraOffset;
	private final Consumer<Board> endAction;

	public StandardMovementAction(Agent agent, int dividedIntoParts, CardinalDirection cdirection,
	                              CardinalDirectionAnimSet anims, Consumer<Board> endAction)
	{
		this.agent = agent;
		direction = cdirection;
		move = new Ticker(dividedIntoParts - 1);
		anim = anims.get(cdirection);
		offsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / dividedIntoParts;
		extraOffset = GlobalConstants.SQUARE_PIXEL_SIZE % dividedIntoParts;
		this.endAction = endAction;
	}

	@Override
	public Action.Status doStep(Board board)
	{
		Require.isTrue(agent.isInBoard());

		if (move.getTicks() == 0)
		{
			boolean success = trySetupMove(board);

			if (!success) return Action.Status.ABORTED;
		}
		else
		{
			anim.increment(); // advance the animation on every tick after the first
		}

		if (isHalfWay())    // first half of the move ended; do position shift
		{
			boolean success = moveAgent(agent, board);

			if (!success)
			{
				// If the tile stopped being passable after it was reserved, the agent stays on its
				// old tile and snaps back to zero offset.
				killCleanup(board);
				agent.setPixelOffset(PixelPoint.zero());

				return Action.Status.ABORTED;
			}

			// agent now sits on the destination tile; flip the offset so it keeps approaching from the old side
			PixelPoint currentOffset = agent.getRenderOffset();
			PixelPoint newOffset = PixelPoint.getReverseSquareOffset(currentOffset, direction);
			agent.setPixelOffset(newOffset);
		}

		// visual movement
		PixelPoint currentOffset = agent.getRenderOffset();

		int nextOffset = extraOffset-- > 0 ? offsetConstant + 1 : offsetConstant; // spread the remainder pixels over the first steps
		agent.setPixelOffset(currentOffset.add(PixelPoint.of(direction.dir.multiply(nextOffset))));

		// on the last tick: reset offset, trigger the destination event and run the end action
		return move.next(() ->
		                 {
			                 agent.setPixelOffset(PixelPoint.zero());
			                 board.get(destination, Basket::getEvent)
					                 .ifPresent(event -> event.trigger(agent));

			                 endAction.accept(board);
		                 })
				? Action.Status.FINISHED : Action.Status.ONGOING;
	}

	private boolean trySetupMove(Board board)
	{
		agent.setCurrentDirection(direction);
		destination = agent.getPosition().add(direction.dir);

		if (agent instanceof PurpleMan) System.out.println("destination = " + destination);

		// The tile is reserved only if it is passable. If either check fails, the agent stands
		// still and the action aborts.
		if (board.isPassable(agent, destination, direction) && board.reserveAgentDestination(destination))
		{
			// Anything pushable on the destination is pushed in the move direction before the walk
			// begins.
			board.get(destination, Basket::getSimpleInteractor)
					.ifPresent(i -> i.push(board, direction));

			agent.setMainRenderInstruction(anim);

			return true;
		}
		else
		{
			killCleanup(board);
			agent.setStandingAnimation();

			return false;
		}
	}

	private boolean moveAgent(Agent agent, Board board)
	{
		// release the reservation, then move if the destination is still passable
		board.clearReservedAgentDestination(destination);

		if (board.isPassable(agent, destination, direction))
		{
			board.moveAgent(agent, destination);

			return true;
		}

		return false;
	}

	private boolean isHalfWay()
	{
		// Uses integer halving: with 5 parts the maximum is 4, so the board move happens on tick
		// 2.
		return move.getTicks() == move.getMaxTicks() / 2;
	}

	@Override
	public void killCleanup(Board board)
	{
		// Does nothing at tick 0. That is the case when trySetupMove calls it after failing to
		// take a reservation.
		if (move.getTicks() > 0)
		{
			board.clearReservedAgentDestination(destination);
			agent.setPixelOffset(PixelPoint.zero());
		}
	}

	public TurnAction toTurnAction()
	{
		return new TurnAction(agent, direction);
	}
}
