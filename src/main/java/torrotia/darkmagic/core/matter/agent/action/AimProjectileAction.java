/*
 * Shows where a projectile fired by the player would land by walking tiles in the facing direction
 * and placing a crosshair visual on the first tile where the walk stops. The action finishes in a
 * single step.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.Crosshairs;

public class AimProjectileAction implements Action {

	private final ControllableAgent player;
	private final int range;

	public AimProjectileAction(ControllableAgent player, int range) {
		this.player = player;
		this.range = range;
	}

	@Override
	public Status doStep(Board board) {
		Require.isTrue(player.isInBoard());
		Point2 destination = getProjectedDestination(board);
		board.setVisual(Crosshairs.createForLaunchProjectile(board, player, destination), destination);
		return Status.FINISHED;
	}

	private Point2 getProjectedDestination(Board board) {

		Point2 p = player.getPosition();
		// The start tile's terrain must exist, and its logical z level is used for every blocking
		// check along the path.
		Terrain t = board.getTerrain(p).orElseThrow();
		int z = t.getLogicalZLevel();

		CardinalDirection dir = player.getCurrentDirection();
		if (Projectile.terrainExitIsBlocked(t, dir, z)) {
			return p;
		}

		// The stop is the blocking tile itself, not the tile before it. With range 3 and nothing
		// in the way, cursors 1 to 3 move p three tiles out and cursor 4 returns that tile; range
		// 0 returns the player's own tile.
		int cursor = 0;
		while (true) {
			++cursor;

			if (cursor > this.range) {
				return p; //endpoint
			}

			p = player.getPosition().add(player.getCurrentDirection().dir.multiply(cursor));

			t = board.getTerrain(p).orElse(null);

			if (t == null) {
				return p;
			}
			if (Projectile.terrainEntryIsBlocked(t, dir, z)) {
				return p;
			} else if (Crosshairs.hasInteractorBlockers(board, p)) {
				return p;
			} else if (Projectile.terrainExitIsBlocked(t, dir, z)) {
				return p;
			}

		}
	}

	@Override
	public void killCleanup(Board board) {

	}

}
