/*
 * A projectile that moves one square per move cycle in a fixed direction. everyTick first runs a
 * one-time setup on the first tick: it takes the z-level from the terrain and impacts any blocker
 * on the starting square. Each tick it then slides the render offset, advances the animation and,
 * in the second half of the move cycle, checks the next square for a special agent. When the move
 * ticker completes, endMove either merges the projectile with an opposing one or steps it forward
 * and resolves blockers. A reflection replaces this instance with reflect() on the same square,
 * and nulls its own position.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.matter.interactor.DamageAble;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.util.Ticker;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class AbstractStandardProjectile extends AbstractPositioned implements Projectile {

    private final CardinalDirection direction;
    private int logicalZLevel;
    private PixelPoint renderOffset = PixelPoint.zero();
    private final int pixelOffsetConstant;
    private final Ticker staminaTicker;
    final Ticker moveTicker;
    private final int damage;
    private boolean initialized = false;
    private final Predicate<DamageAble> customPassThroughFilter;

    public AbstractStandardProjectile(final CardinalDirection direction,
            final int range,
            final int moveSpeed,
            final int damage,
            final Predicate<DamageAble> customPassThroughFilter) {
        this.direction = direction;
        this.moveTicker = new Ticker(moveSpeed);
        // The per-tick pixel step divides a square across the move cycle, truncating. For example,
        // a 32-pixel square with moveSpeed 3 gives 8 pixels per tick.
        this.pixelOffsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / (moveSpeed + 1);
        this.damage = damage;
        // Advanced once per completed move in endMove. When it reports finished after a move with
        // no blockers, the projectile ends on that square.
        this.staminaTicker = new Ticker(range - 1);
        this.customPassThroughFilter = customPassThroughFilter;
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public CardinalDirection getDirection() {
        return direction;
    }

    @Override
    public void endLife(final Board board) {
        Point2 position = getPosition();
        board.clear(position, Basket::clearProjectile);
        customEndActions(board, position);
    }

    void incrementPixelOffset() {
        // direction.dir is scaled by the per-tick constant. The accumulated offset is reset to
        // zero when the square actually changes.
        final PixelPoint step = PixelPoint.of(direction.dir.multiply(pixelOffsetConstant));
        renderOffset = renderOffset.add(step);
    }

    @Override
    public void everyTick(final Board board) {
        initial(board);
        incrementPixelOffset();
        getMainAnimation().increment();
        checkHalfWay(board);
        // Setup or the halfway check may already have ended or reflected the projectile, leaving
        // no position. The move must then be skipped.
        if (getPosition() == null) {
            return;
        }
        moveTicker.next(() -> endMove(board));
    }

    private void initial(final Board board) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The z-level is fixed from the starting square's terrain for the projectile's whole life.
        // Missing terrain is treated as an illegal state.
        logicalZLevel = board.getTerrain(getPosition()).orElseThrow(IllegalStateException::new).getLogicalZLevel();
        // A simple interactor that cannot be flown by wins over the terrain exit blocker. Either
        // one is kept only if customPassThroughFilter returns true for it.
        final Optional<DamageAble> blockers = board.get(getPosition(), Basket::getSimpleInteractor)
                .filter(i -> !i.isFlyByAble())
                .<DamageAble>map(i -> i)
                .or(() -> board.getTerrain(getPosition()).flatMap(t -> Projectile.getExitTerrainBlocker(t, this)))
                .filter(customPassThroughFilter);
        blockers.ifPresent(blocker -> {
            doImpact(board, blocker);
            endLife(board);
        });
        // Runs even when the blocker above has just ended the projectile.
        customInitActions(board);
    }

    private void checkHalfWay(final Board board) {
        // Integer half of maxTicks: with maxTicks 3, checks start at tick 1. The check repeats on
        // every later tick of the cycle, not just once.
        if (moveTicker.getTicks() < moveTicker.getMaxTicks() / 2) {
            return;
        }
        if (getPosition() == null) {
            return;
        }
        final Point2 pos = getPosition().add(direction.dir);
        // Looks one square ahead. A reflected hit swaps this projectile for its reflection; any
        // other result ends it.
        Projectile.specialAgentImpactLogic(board, pos, direction)
                .filter(customPassThroughFilter)
                .ifPresent(s -> {
                    final Interactor.DamageResult result = doImpact(board, s);
                    if (result == Interactor.DamageResult.REFLECTED) {
                        setReflect(board);
                    } else {
                        endLife(board);
                    }
                });
    }

    private void endMove(final Board board) {
        final Point2 pos = getPosition();
        final Point2 nextPos = pos.add(direction.dir);
        final Projectile opposing = board.get(nextPos, Basket::getProjectile).orElse(null);
        // An opposing projectile in the next square is merged with this one instead of moving into
        // that square.
        if (opposing != null) {
            Projectile.merge(board, opposing, this);
        } else {
            getMainAnimation().setZLevel(CommonGraphicalZLevels.PROJECTILE_Z.z);
            board.clear(pos, Basket::clearProjectile);
            // false means the next square is out of bounds. The stamina ticker and offset are
            // still updated before returning, and blockers are not checked.
            final boolean stillInBounds = board.setProjectile(this, nextPos);
            final boolean isFinished = staminaTicker.next();
            renderOffset = PixelPoint.of(0, 0);
            if (!stillInBounds) {
                return;
            }
            final List<DamageAble> blockers = Projectile.getBlockers(board, this, isFinished)
                    .stream()
                    .filter(customPassThroughFilter)
                    .collect(Collectors.toList());
            if (!blockers.isEmpty()) {
                // allMatch short-circuits, so blockers are impacted in order only until one result
                // is not REFLECTED. The projectile reflects only if every impacted blocker
                // reflected.
                final boolean reflected = blockers
                        .stream()
                        .map(b -> doImpact(board, b))
                        .allMatch(r -> r == Interactor.DamageResult.REFLECTED);
                if (reflected) {
                    setReflect(board);
                } else {
                    endLife(board);
                }
            } else if (isFinished) {
                endLife(board);
            }
        }
    }

    private void setReflect(final Board board) {
        final Point2 pos = getPosition();
        if (pos == null) {
            return;
        }
        // Nulling the position first makes this instance's later null checks in the same tick
        // stop. The reflection then takes over the square.
        setPosition(null);
        board.setProjectile(reflect(), pos);
    }

    private Interactor.DamageResult doImpact(final Board board, final DamageAble damageAble) {
        return damageAble.receiveDamage(direction, board, damage);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public int getRank() {
        return 0;
    }

    protected abstract AnimationSequence getMainAnimation();

    protected abstract void customInitActions(final Board board);

    protected abstract void customEndActions(final Board board, final Point2 position);

    protected abstract Projectile reflect();
}
