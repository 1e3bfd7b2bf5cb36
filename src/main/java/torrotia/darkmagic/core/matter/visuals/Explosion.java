/*
 * Plays a short explosion animation at a tile and then removes itself from the tile's projectile
 * slot. It is a Projectile rather than a Visual, so the board stores and clears it as one. The
 * static factories differ only in the numbers given to the animation sequence, and the no-argument
 * constructor matches the yellow one.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Collections;
import java.util.List;

public class Explosion extends AbstractPositioned implements Projectile {

    /**
     * All three factories share the sheet and z-level and vary only the numeric sequence
     * arguments.
     */
    public static Explosion yellow() {
        return new Explosion(new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                1,
                4,
                6
        ));
    }

    public static Explosion purple() {
        return new Explosion(new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                1,
                11,
                13
        ));
    }

    public static Explosion explodingArrow() {
        return new Explosion(new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                1,
                18,
                20
        ));
    }

    private final AnimationSequence sequence;

    public Explosion() {
        // defaults to the yellow explosion
        sequence = new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                1,
                4,
                6
        );
    }

    public Explosion(AnimationSequence sequence) {
        this.sequence = sequence;
    }

    /**
     * Paces self-removal in everyTick.
     */
    private final Ticker ticker = new Ticker(2);

    @Override
    public void everyTick(Board board) {
        // The animation advances every tick; once the ticker fires, the projectile slot of this
        // tile is cleared and the clear result must not be null.
        sequence.increment();
        ticker.next(() -> Require.notNull(board.clear(getPosition(), Basket::clearProjectile)));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        // Unlike the other visuals, a new singleton list is made on each call.
        return Collections.singletonList(sequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, 0);
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public CardinalDirection getDirection() {
        return null;
    }

    @Override
    public void endLife(Board board) {

    }

    @Override
    public int getRank() {
        return 0;
    }
}
