/*
 * Wraps one caller-supplied render instruction as a static visual. Its tick does nothing, so it
 * stays on the board until something else clears it.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;

import java.util.Collections;
import java.util.List;

public class SimpleCustomVisual extends AbstractPositioned implements Visual {

    private final List<InternalRenderInstruction> instructions;

    public SimpleCustomVisual(InternalRenderInstruction instructions) {
        // The instruction list is fixed at construction and returned unchanged on every render.
        this.instructions = Collections.singletonList(instructions);
    }

    @Override
    public void everyTick(Board board) {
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
