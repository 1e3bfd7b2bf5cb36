/*
 * Performs a teleport timed by a 14-tick ticker. On the first step it starts the animation for the
 * player's facing and places a crosshair visual on the target tile. On tick 7 it spends the
 * player's Kraft, spawns a TeleportingOrb on the player's tile and removes the player from the
 * board while keeping its position. When the ticker completes, any event at that stored position
 * fires and the end callback runs.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.projectile.TeleportingOrb;
import torrotia.darkmagic.core.matter.visuals.Crosshairs;
import torrotia.darkmagic.core.util.Ticker;

import java.util.function.Consumer;

public class TeleportAction implements Action
{
	private final ControllableAgent player;
	private final AnimationSequence animationSequence;

	private final Consumer<Board> endAction;
	private final Ticker ticker = new Ticker(14);

	private final int cost;

	public TeleportAction(ControllableAgent player, int cost, CardinalDirectionAnimSet animSet, Consumer<Board> endAction)
	{
		this.player = player;
		this.endAction = endAction;
		this.animationSequence = animSet.get(player.getCurrentDirection());
		this.cost = cost;
	}

	@Override
	public Action.Status doStep(Board board)
	{
		Require.isTrue(player.isInBoard());

		if (ticker.getTicks() == 0)
		{
			player.setMainRenderInstruction(animationSequence);
			setIndicator(board);
		}
		else
		{
			animationSequence.increment();
		}

		// This is the midpoint. If Kraft is below the cost, the action aborts here after half the
		// animation has played, and nothing is spent.
		if (ticker.getTicks() == 7)
		{
			if (player.getKraft().getLevel() < cost)
			{
				return Action.Status.ABORTED;
			}

			player.getKraft().decrease(cost);
			board.setProjectile(new TeleportingOrb(player), player.getPosition());

			// The position is saved and restored around clearAgent, so the player keeps its
			// coordinates while off the board.
			Point2 pos = player.getPosition();
			board.clearAgent(player);
			player.setPosition(pos);
		}

		return ticker.next(() ->
		                   {
			                   board.get(player.getPosition(), Basket::getEvent).ifPresent(event -> event.trigger(player));
			                   endAction.accept(board);
		                   }) ? Action.Status.FINISHED : Action.Status.ONGOING;
	}

	/**
	 * No tile is reserved, so there is nothing to release.
	 */
	@Override
	public void killCleanup(Board board)
	{
	}

	private void setIndicator(Board board)
	{
		// The target is RANGE tiles ahead: with a direction vector of (1,0) and a range of 4, a
		// player at (2,3) aims at (6,3).
		Point2 destination = player.getPosition().add(player.getCurrentDirection().dir.multiply(TeleportingOrb.RANGE));

		board.setVisual(
				Crosshairs.createForTeleport(board, player, destination),
				destination);
	}
}
