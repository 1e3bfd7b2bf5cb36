/*
 * Defines what a projectile must expose, plus static rules for collisions. merge settles two
 * projectiles that meet by rank. getBlockers checks the projectile's current square in a fixed
 * order. First comes the terrain's entry edge. Next an agent one step back that faces against the
 * direction of travel. Then a non-fly-by interactor and any agent on the square. Last, unless the
 * square is the destination, the terrain's exit edge. Terrain blocks are reported as new
 * TerrainProjectileBlocker objects.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.DamageAble;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Matter that flies across the board in a cardinal direction.
 */
public interface Projectile extends Matter {
    int STANDARD_RANGE = 4;

    int getLogicalZLevel();

    CardinalDirection getDirection();

    void endLife(Board board);

    /**
     * @return rank compared in merge; the higher-ranked projectile (the first one on a tie) ends its
     * life, the other is cleared from the board.
     */
    int getRank();

    /**
     * Example: if both ranks are 0, the >= test keeps first, clears second, and then ends first's
     * life.
     */
    static void merge(final Board board, final Projectile first, final Projectile second) {
        final Projectile kept;
        final Projectile removed;

        if (first.getRank() >= second.getRank()) {
            kept = first;
            removed = second;
        } else {
            kept = second;
            removed = first;
        }
        // The removed projectile is cleared from its own square before the kept one's endLife
        // runs.
        Require.notNull(board.clear(removed.getPosition(), Basket::clearProjectile));
        kept.endLife(board);
    }

    /**
     * @param isDestination true when the position is the final destination, so the exit blockers of
     *                      the terrain are not checked.
     */
    static List<DamageAble> getBlockers(final Board board,
        final Projectile projectile,
        final boolean isDestination) {
        // Without terrain at the position nothing can block, not even an agent or interactor.
        final Terrain terrain = board.getTerrain(projectile.getPosition()).orElse(null);
        if (terrain == null) {
            return Collections.emptyList();
        }

        // A blocked entry returns at once as the only blocker, so nothing else on the square is
        // checked.
        final Optional<DamageAble> entry = getEntryTerrainBlocker(terrain, projectile);
        if (entry.isPresent()) {
            return Collections.singletonList(entry.get());
        }

        final List<DamageAble> blockers = new ArrayList<>();
        // If the facing agent one step back is found, the interactor and agent on the current
        // square are skipped. Otherwise both may be added, so the list can hold two entries.
        specialAgentImpactLogic(board, projectile.getPosition(), projectile.getDirection())
            .ifPresent(blockers::add);
        if (blockers.isEmpty()) {
            board
                .get(projectile.getPosition(), Basket::getSimpleInteractor)
                .filter(p -> !p.isFlyByAble())
                .ifPresent(blockers::add);
            board.get(projectile.getPosition(), Basket::getAgent).ifPresent(blockers::add);
        }
        // The exit edge is checked only when nothing else blocked and the projectile is not at its
        // destination.
        if (blockers.isEmpty() && !isDestination) {
            getExitTerrainBlocker(terrain, projectile).ifPresent(blockers::add);
        }

        return blockers;
    }

    static boolean terrainEntryIsBlocked(final Terrain t,
        final CardinalDirection dir,
        final int zLevel) {
        // Entry is tested on the edge opposite the travel direction. Example: with edge z 3 and
        // projectile z 2 entry is blocked; with equal values it is not.
        final int edgeZLevel = t.getEdgeZLevel(dir.getReverse());
        return edgeZLevel > zLevel;
    }

    static boolean terrainExitIsBlocked(final Terrain t,
        final CardinalDirection dir,
        final int zLevel) {

        // Since && binds tighter than ||, a loophole excuses only a high edge, never a terrain
        // whose own logical z is above the projectile's.
        return t.getLogicalZLevel() > zLevel
            || t.getEdgeZLevel(dir) > zLevel && !t.isLoophole(dir);
    }

    static Optional<DamageAble> getEntryTerrainBlocker(final Terrain t,
        final Projectile p) {
        return terrainEntryIsBlocked(t, p.getDirection(), p.getLogicalZLevel())
            ? Optional.of(new TerrainProjectileBlocker())
            : Optional.empty();
    }

    static Optional<DamageAble> getExitTerrainBlocker(final Terrain t, final Projectile p) {
        return terrainExitIsBlocked(t, p.getDirection(), p.getLogicalZLevel())
            ? Optional.of(new TerrainProjectileBlocker())
            : Optional.empty();
    }

    /**
     * @return the agent on the square the projectile came from, if that agent faces the projectile.
     */
    static Optional<Agent> specialAgentImpactLogic(
        final Board board,
        final Point2 position,
        final CardinalDirection direction) {

        // One step back along the travel direction; the agent there must face the reverse of that
        // direction.
        final Point2 prev = position.subtract(direction.dir);
        return board
            .get(prev, Basket::getAgent)
            .filter(a -> a.getCurrentDirection().equals(direction.getReverse()));
    }
}
