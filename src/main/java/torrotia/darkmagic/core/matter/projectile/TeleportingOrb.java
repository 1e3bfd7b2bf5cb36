/*
 * Moves the casting player across the board inside a projectile. Each tick it advances the orb's
 * pixel offset and copies it to the player. On each move step it jumps one cell in the player's
 * facing direction, and the player's logical position follows it. The player goes back on the
 * board through setAgent only when the flight ends: by leaving the bounds, by hitting a blocker,
 * or by running out of stamina. endLife then swaps the orb for a yellow explosion. The start
 * square's logical z level, recorded in initial, decides whether the landing costs the player a
 * point of damage.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.DamageAble;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.Explosion;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Orb that carries the player along its flight path and puts them back on the board where it stops.
 */
public class TeleportingOrb extends AbstractPositioned implements Projectile {
    public static final int RANGE = 3;

    protected final CardinalDirection direction;
    protected PixelPoint renderOffset = PixelPoint.of(0, 0);
    private final AnimationSequence sequence =
        new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 0, 3);

    /**
     * Zero until initial reads the starting terrain; endMove compares the landing terrain against
     * it.
     */
    private int logicalZLevel = 0;
    private static final int moveSpeed = 2;
    /**
     * Pixels added per tick along the direction; e.g. for a direction vector (1, 0) the offset
     * grows to (21, 0), then (42, 0), until endMove resets it to zero.
     */
    private static final int pixelOffsetConstant = 21;
    private final Ticker staminaTicker;
    private final Ticker moveTicker = new Ticker(moveSpeed);
    private final ControllableAgent player;

    public TeleportingOrb(final ControllableAgent player) {
        this.direction = player.getCurrentDirection();
        this.staminaTicker = new Ticker(RANGE - 1);

        // Same layering rule as HoverOrb: non-southward orbs draw at the middle level until the
        // first move step restores projectile z.
        if (direction != CardinalDirection.S) {
            sequence.setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }
        this.player = player;
    }

    @Override
    public void everyTick(Board board) {
        sequence.increment();
        incrementPixelOffset();
        player.setPixelOffset(renderOffset);

        // initial runs before the move ticker, so the start-square check comes ahead of any step
        // made in the same tick.
        initial(board);
        moveTicker.next(() -> endMove(board));
    }

    private void initial(final Board board) {
        // Acts only while both tickers read zero; orElseThrow means the orb's cell must have
        // terrain.
        if (staminaTicker.isZero() && moveTicker.isZero()) {
            this.logicalZLevel = board.getTerrain(getPosition()).orElseThrow(IllegalStateException::new).getLogicalZLevel();
            Optional<DamageAble> blockers = board.getTerrain(getPosition()).flatMap(t -> Projectile.getExitTerrainBlocker(t, this));

            // Blocked on leaving the start cell: the orb explodes, the player is set back at its
            // own position and takes 1 damage, and its animation and offset are reset.
            if (blockers.isPresent()) {
                endLife(board);
                board.setAgent(this.player, player.getPosition());
                player.receiveDamage(null, board, 1);
                player.setStandingAnimation();
                player.setPixelOffset(PixelPoint.zero());
            } else {
                GameContext.soundInstructionService.play(StaticSoundAsset.release6.config);
            }
        }
    }

    private void endMove(final Board board) {
        sequence.setZLevel(CommonGraphicalZLevels.PROJECTILE_Z.z);
        Point2 pos = getPosition();
        // The orb is cleared from its old cell first; if the next cell is out of bounds, it stays
        // off the board until endLife places the explosion.
        board.clear(pos, Basket::clearProjectile);

        this.renderOffset = PixelPoint.of(0, 0);
        Point2 nextPos = pos.add(direction.dir);

        final boolean stillInBounds = board.setProjectile(this, nextPos);
        // The player's logical position tracks the orb; when setProjectile fails, the player stays
        // at pos.
        player.setPosition(stillInBounds ? getPosition() : pos);
        player.setPixelOffset(PixelPoint.zero());

        final boolean isFinished = staminaTicker.next();
        if (!stillInBounds) {
            // endLife reads getPosition, so the orb is put back at pos and explodes on the last
            // in-bounds cell.
            setPosition(pos);
            endLife(board);
            board.setAgent(player, pos);
            return;
        }

        final List<DamageAble> blockers = Projectile.getBlockers(board, this, isFinished);
        if (!blockers.isEmpty()) {
            // Hits the simple interactor on the orb's cell, or the agent if there is none, for 1
            // damage in the flight direction; cleared is true only if that hit kills.
            final boolean cleared = board.get(getPosition(), Basket::getSimpleInteractor).map(i -> (DamageAble) i).
                    or(() -> board.get(getPosition(), Basket::getAgent)).
                    map(i -> i.receiveDamage(direction, board, 1)).
                    map(r -> r.isDeath)
                    .orElse(false);

            endLife(board);

            // A killed blocker frees the cell, so the player lands on it; otherwise the player
            // lands one step back and takes 1 damage.
            if (cleared) {
                board.setAgent(player, player.getPosition());
            } else {
                board.setAgent(player, player.getPosition().subtract(direction.dir));
                player.receiveDamage(null, board, 1);
            }
        } else if (isFinished) {
            endLife(board);
            // Reads the terrain at the final cell; an occupiable cell takes the player, while any
            // other sends them one step back.
            Terrain terrain = board.getTerrain(player.getPosition()).orElseThrow(IllegalStateException::new);
            if (terrain.canBeOccupiedByAgent()) {
                board.setAgent(this.player, player.getPosition());
            } else {
                board.setAgent(this.player, player.getPosition().subtract(direction.dir));
                System.out.println("todo edge case");
            }

            // Landing lower than the starting level hurts the player
            if (terrain.getLogicalZLevel() < logicalZLevel) {
                player.receiveDamage(null, board, 1);
            }
        }
    }

    private void incrementPixelOffset() {
        PixelPoint step = PixelPoint.of(direction.dir.multiply(pixelOffsetConstant));
        renderOffset = renderOffset.add(step);
    }

    @Override
    public void endLife(final Board board) {
        final Point2 pos = getPosition();
        // Position is set to null first, and the saved pos is used for both the clear and the
        // explosion.
        setPosition(null);
        GameContext.soundInstructionService.play(StaticSoundAsset.explosion.config);
        board.clear(pos, Basket::clearProjectile);
        board.setProjectile(Explosion.yellow(), pos);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.singletonList(sequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public CardinalDirection getDirection() {
        return direction;
    }

    @Override
    public int getRank() {
        return 1;
    }
}
