/*
 * Judges whether a teleport or a projectile aim at a target tile is acceptable, and builds a
 * short-lived marker showing the verdict. The static factories run the board check and pass the
 * boolean to the constructor, which picks one of two sprite frames. The marker later clears itself
 * from its own tile.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Collections;
import java.util.List;

public class Crosshairs extends AbstractPositioned implements Visual {

	public static Crosshairs createForTeleport(Board board, Agent agent, Point2 destination) {
		final boolean isGoodTeleport = isGoodTeleport(board, agent, destination);
		return new Crosshairs(isGoodTeleport);
	}

	public static Crosshairs createForLaunchProjectile(Board board, Agent agent, Point2 destination) {
		final boolean isGoodAim = isGoodProjectileAim(board, agent, destination);
		return new Crosshairs(isGoodAim);
	}

	/**
	 * Good aim means the destination holds no agent friendly to the aiming agent's team, so an
	 * empty tile or a hostile agent both pass.
	 */
	private static boolean isGoodProjectileAim(Board board, Agent agent, Point2 destination) {
		return board.get(destination, Basket::getAgent)
				.filter(v -> v.getTeam().isFriendly(agent.getTeam()))
				.isEmpty();
	}

	/**
	 * Walks from the agent along its facing direction, with the z-level of its current terrain as
	 * reference; that terrain must exist or orElseThrow fails. Example: agent at (0,0) facing
	 * east, destination (3,0): tiles (1,0) and (2,0) are checked for passage, then (3,0) gets the
	 * landing checks, and for an adjacent destination the loop never runs.
	 */
	private static boolean isGoodTeleport(Board board, Agent agent, Point2 dest) {
		Point2 currentPosition = agent.getPosition();
		CardinalDirection direction = agent.getCurrentDirection();
		int z = board.getTerrain(agent.getPosition()).orElseThrow().getLogicalZLevel();
		Point2 next;
		// walk along the current direction up to the tile just before the destination
		while (!currentPosition.equals(dest.subtract(direction.dir))) {
			next = currentPosition.add(direction.dir);
			Terrain t = board.getTerrain(next).orElse(null);
			if (t == null) {
				return false;
			}
			if (Projectile.terrainEntryIsBlocked(t, direction, z)) {
				return false;
			}
			if (Projectile.terrainExitIsBlocked(t, direction, z)) {
				return false;
			}
			if (hasInteractorBlockers(board, next)) {
				return false;
			}
			currentPosition = next;
		}
		// One more step must land exactly on the destination.
		Require.isTrue(currentPosition.add(direction.dir).equals(dest));
		Terrain t = board.getTerrain(dest).orElse(null);
		if (t == null) {
			return false;
		}
		if (!t.canBeOccupiedByAgent()) {
			return false;
		}
		if (t.isDeadly()) {
			return false;
		}
		if (t.getLogicalZLevel() < z) {
			return false;
		}
		if (Projectile.terrainEntryIsBlocked(t, direction, z)) {
			return false;
		}
		if (isOccupied(board, dest)) {
			return false;
		}
		return true;

	}

	/**
	 * A non-fly-by-able simple interactor blocks; otherwise any agent does. The map widens the
	 * type so the agent Optional can chain with or.
	 */
	public static boolean hasInteractorBlockers(Board b, Point2 pos) {
		return b.get(pos, Basket::getSimpleInteractor)
				.filter(i -> !i.isFlyByAble())
				.<Interactor>map(v -> v)
				.or(() -> b.get(pos, Basket::getAgent))
		.isPresent();
	}

	/**
	 * The found interactor or agent only counts when its life level is above 1 or below zero.
	 */
	private static boolean isOccupied(Board b, Point2 pos) {
		return b.get(pos, Basket::getSimpleInteractor)
				.filter(i -> !i.isOccupyAbleByAgent())
				.<Interactor>map(v -> v)
				.or(() -> b.get(pos, Basket::getAgent))
				.filter(v -> v.getLife().getLevel() > 1  || v.getLife().isBelowZero())
				.isPresent();
	}

	private final Ticker ticker = new Ticker(5);
	private final List<InternalRenderInstruction> instructions;

	public Crosshairs(boolean isGoodAim) {
		// Frame 21 marks a good aim and 22 a bad one; the list is built once and reused.
		instructions = Collections.singletonList(new SimpleInstruction(
				StaticSpriteAsset.projectiles.config,
				CommonGraphicalZLevels.ABOVE_Z.z,
				PixelPoint.zero(),
				isGoodAim ? 21 : 22
		));
	}

	@Override
	public void everyTick(Board board) {
		ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}
}
