/*
 * Draws an animated energy ball that advances its animation by one step on every board tick. It
 * never removes itself from the board, so whatever placed it must also clear it.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;

import java.util.Collections;
import java.util.List;

public class EnergyBall extends AbstractPositioned implements Visual {

    /**
     * One sequence object holds the animation state, and the render list below wraps that same
     * object.
     */
    private final AnimationSequence sequence = new SequentialAnimationSequence(
            StaticSpriteAsset.projectiles.config,
            CommonGraphicalZLevels.INTERACTOR_Z.z,
            2,
            0,
            4
    );

    List<InternalRenderInstruction> instructions = Collections.singletonList(sequence);

    @Override
    public void everyTick(Board board) {
        // Advancing here changes what the shared instruction list draws next.
        sequence.increment();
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
