/*
 * Shows the teleport crosshair on the tile TeleportingOrb.RANGE squares ahead of the player's
 * facing, using the same target formula as TeleportAction.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.projectile.TeleportingOrb;
import torrotia.darkmagic.core.matter.visuals.Crosshairs;

public class TeleportAimAction implements Action
{
	private final ControllableAgent player;

	public TeleportAimAction(ControllableAgent player)
	{
		this.player = player;
	}

	@Override
	public Status doStep(Board board)
	{
		Require.isTrue(player.isInBoard());

		Point2 destination = player.getPosition().add(player.getCurrentDirection().dir.multiply(TeleportingOrb.RANGE));

		board.setVisual(
				Crosshairs.createForTeleport(board, player, destination),
				destination);

		// Always finishes on its first call. Nothing is spent or moved, so killCleanup has nothing
		// to undo.
		return Status.FINISHED;
	}

	@Override
	public void killCleanup(Board board) {}
}
