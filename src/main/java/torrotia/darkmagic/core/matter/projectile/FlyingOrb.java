/*
 * A projectile that flies in a cardinal direction, passes over its caster and leaves a yellow
 * explosion where it ends, with sounds at launch and at impact. Movement and hit logic come from
 * AbstractStandardProjectile, which calls back into the hooks here for the animation, the start
 * and end actions and reflection. A reflected orb is a new instance heading the opposite way at
 * twice the speed, with no caster.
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

public class FlyingOrb extends AbstractStandardProjectile implements Projectile {

    private final AnimationSequence sequence = new SequentialAnimationSequence(
            StaticSpriteAsset.projectiles.config,
            CommonGraphicalZLevels.PROJECTILE_Z.z,
            2,
            0, 3);
    private final List<InternalRenderInstruction> instruction = Collections.singletonList(sequence);
    private final Supplier<Projectile> reflect;

    public FlyingOrb(Interactor caster, CardinalDirection direction, int range) {
        // Orbs built through this constructor always start at move speed 2; only reflect builds
        // one with speed 4.
        this(caster, direction, range, 2);
    }

    private FlyingOrb(Interactor caster, CardinalDirection direction, int range, int moveSpeed) {
        super(
                direction,
                range,
                moveSpeed,
                1,
                d -> d != caster);
        // Field initializers have run by this point, so getMainAnimation returns the sequence.
        // Orbs not moving south are drawn on the middle layer instead of the projectile layer.
        if (direction != CardinalDirection.S) {
            getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }
        // Captures direction and range so each reflection gives a fresh orb; reflecting a
        // reflected orb reverses it again, back to the first direction.
        reflect = () -> new FlyingOrb(null, direction.getReverse(), range, 4);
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
        return sequence;
    }

    @Override
    protected void customInitActions(final Board board) {
        GameContext.soundInstructionService.play(StaticSoundAsset.release6.config);
    }

    @Override
    protected void customEndActions(final Board board, final Point2 position) {
        GameContext.soundInstructionService.play(StaticSoundAsset.explosion.config);
        // The explosion is placed at the position the base class passes in, where the orb ended,
        // not at a stored field.
        board.setProjectile(Explosion.yellow(), position);
    }

    @Override
    protected Projectile reflect() {
        return reflect.get();
    }

}
