/*
 * Fires an arrow that deals the given damage and skips only its caster. One static frame is chosen
 * per direction. A release sound plays when it starts. When it ends, an exploding-arrow effect is
 * put on the board as a projectile at the end square and a knock sound plays. Reflecting returns a
 * new arrow going the opposite way with no caster and the same range and damage.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.visuals.Explosion;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class SkelArrow extends AbstractStandardProjectile implements Projectile {

    private final List<InternalRenderInstruction> instruction;
    private final Supplier<Projectile> reflect;

    public SkelArrow(final Interactor caster,
        final CardinalDirection direction,
        final int range,
        final int damage) {
        super(direction, range, 3, damage, d -> d != caster);
        // Each direction maps to one static frame, and get(direction) below picks the single
        // instruction this arrow draws.
        final CardinalDirectionAnimSet animSet = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.projectiles.config,
            CommonGraphicalZLevels.PROJECTILE_Z,
            14,
            15,
            16,
            17);
        this.instruction = Collections.singletonList(animSet.get(direction));
        // Only north-bound arrows are lowered to MIDDLE_Z. The change is made on the same object
        // that is rendered.
        if (direction == CardinalDirection.N) {
            getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }

        // The inherited pixel offset and move ticker are adjusted here, before the arrow ever
        // moves.
        incrementPixelOffset();
        moveTicker.setTicks(1);
        // The reflected arrow's caster is null, so its predicate returns true for every non-null
        // target.
        this.reflect = () -> new SkelArrow(null, direction.getReverse(), range, damage);

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    protected AnimationSequence getMainAnimation() {
        // The cast holds because the list's only element is the AnimationSequence taken from the
        // anim set in the constructor.
        return (AnimationSequence) instruction.get(0);
    }

    @Override
    protected void customInitActions(final Board board) {
        GameContext.soundInstructionService.play(StaticSoundAsset.release.config);
    }

    @Override
    protected void customEndActions(final Board board, final Point2 position) {
        // The explosion is a projectile placed at the end position, not a visual drawn on its own.
        board.setProjectile(Explosion.explodingArrow(), position);
        GameContext.soundInstructionService.play(StaticSoundAsset.knock.config);
    }

    @Override
    protected Projectile reflect() {
        return reflect.get();
    }
}
