/*
 * Flies a web in one direction and, when it ends, places a new Web on the landing square if the
 * conditions checked in customEndActions hold. A single animation object serves as both the drawn
 * instruction and the main animation, so the constructor's z-level change shows on screen. When
 * isNoisy is set, a release sound plays at init. Reflecting builds a fresh FlyingWeb heading the
 * opposite way with no caster, the same range and the same noisiness.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.Web;
import torrotia.darkmagic.core.matter.terrain.custom.Water;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Web projectile that leaves a web where it lands, unless the square is water or already holds a
 * non-web interactor.
 */
public class FlyingWeb extends AbstractStandardProjectile implements Projectile {

    /**
     * The same object is wrapped in the render list and returned by getMainAnimation, so z-level
     * changes made through either one affect what is drawn.
     */
    private final AnimationSequence sequence =
        new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 24, 27);
    private final List<InternalRenderInstruction> instruction = Collections.singletonList(sequence);
    private final Supplier<Projectile> reflect;
    private final boolean isNoisy;

    public FlyingWeb(final Interactor caster,
        final CardinalDirection direction,
        final int range,
        final boolean isNoisy) {
        // The predicate passed up is false for the caster and for any Web, and true for everything
        // else.
        super(direction, range, 2, 0, d -> d != caster && !(d instanceof Web));

        // Only south-bound webs keep PROJECTILE_Z; every other direction is moved to MIDDLE_Z on
        // the shared sequence.
        if (direction != CardinalDirection.S) {
            getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }

        this.isNoisy = isNoisy;
        // The reflected web has a null caster, so its predicate excludes only Web instances, since
        // a non-null object never equals null.
        this.reflect = () -> new FlyingWeb(null, direction.getReverse(), range, isNoisy);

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
        if (isNoisy) {
            GameContext.soundInstructionService.play(StaticSoundAsset.release2.config);
        }
    }

    @Override
    protected void customEndActions(final Board board, final Point2 position) {
        // A position with no basket gets no web.
        final Basket basket = board.getBoardData().get(position).orElse(null);
        if (basket == null) {
            return;
        }
        // Only a non-Web simple interactor counts, so a square that already holds a Web still gets
        // a new one set over it.
        final boolean existing = basket
            .getSimpleInteractor()
            .filter(i -> !(i instanceof Web))
            .isPresent();
        // This is false both for water and for terrain with no group, so terrain without a group
        // also gets no web.
        final boolean notWater =
            basket.getTerrain().getGroup().filter(g -> !g.equals(Water.group)).isPresent();
        if (!existing && notWater) {
            // Each placed web gets its own random UUID string as its id.
            final Web web = new Web(UUID.randomUUID().toString());
            board.setSimpleInteractor(web, position);
            // The terrain is told about the web only after it is set on the board.
            basket.getTerrain().enteredBy(web, board);
        }
    }

    @Override
    protected Projectile reflect() {
        return reflect.get();
    }
}
