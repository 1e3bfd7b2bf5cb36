/*
 * Flies like a standard projectile that skips its caster; when its flight ends it leaves an
 * OrbMine on its final square, and that mine reuses the orb's own animation and stamina. When the
 * mine ends, it plays an explosion sound and leaves a yellow explosion. Reflection builds a fresh
 * orb that flies the opposite way.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.visuals.Explosion;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Orb that flies one square and then turns into a mine.
 */
public class HoverOrb extends AbstractStandardProjectile implements Projectile {

    private final AnimationSequence sequence =
        new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 0, 3);
    private static final int moveSpeed = 2;
    /**
     * Built once from the sequence field, so getRenderInstructions hands back the same list on
     * every call.
     */
    private final List<InternalRenderInstruction> instruction = Collections.singletonList(sequence);
    private final Supplier<Projectile> reflect;
    private final int stamina;

    public HoverOrb(final Interactor caster, final CardinalDirection direction, final int stamina) {
        // The last argument is a filter that rejects only the caster itself.
        super(direction, 1, moveSpeed, 1, d -> d != caster);

        // Only a southward orb keeps the projectile z level; every other direction draws at the
        // middle level.
        if (direction != CardinalDirection.S) {
            getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }
        // The reflected orb gets a null caster, so its filter rejects no non-null value and it can
        // strike the original caster; stamina carries over unchanged.
        this.reflect = () -> new HoverOrb(null, direction.getReverse(), stamina);
        this.stamina = stamina;
    }

    @Override
    protected AnimationSequence getMainAnimation() {
        return sequence;
    }

    @Override
    protected void customInitActions(final Board board) {

    }

    @Override
    protected void customEndActions(final Board board, final Point2 position) {
        // The mine is given the very same sequence object, so it shares the orb's animation state.
        board.setProjectile(new OrbMine(sequence, stamina, 1), position);
    }

    @Override
    protected Projectile reflect() {
        return reflect.get();
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    private static final class OrbMine extends AbstractMine {

        public OrbMine(final AnimationSequence sequence, final int stamina, final int damage) {
            super(sequence, stamina, damage);
        }

        @Override
        protected void customEndActions(final Board board, final Point2 position) {
            GameContext.soundInstructionService.play(StaticSoundAsset.explosion.config);
            board.setProjectile(Explosion.yellow(), position);
        }
    }
}
