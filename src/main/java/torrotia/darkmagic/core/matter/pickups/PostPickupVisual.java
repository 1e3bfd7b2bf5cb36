/*
 * A short-lived board visual that plays the animation sequence it is given while moving it by a
 * fixed step each tick. It removes itself from its board cell through its Ticker. Pickups create
 * it with their own sequence and movement and place it with board.setVisual.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.visuals.Visual;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PostPickupVisual
        extends AbstractIdPositioned
        implements Visual {

    private final Ticker ticker = new Ticker(3);
    private final PixelPoint movement;
    private final SequentialAnimationSequence sequence;
    private final List<InternalRenderInstruction> instructions;

    PostPickupVisual(SequentialAnimationSequence sequence, PixelPoint movement) {
        // Gets a random UUID as its id because it is built from code rather than from map JSON.
        super(UUID.randomUUID().toString());
        this.sequence = sequence;
        this.instructions = Collections.singletonList(sequence);
        this.movement = movement;
    }

    @Override
    public void everyTick(Board board) {
        this.sequence.increment();
        // Offsets accumulate: a sequence starting at (16, 20) with movement (0, -4) is at (16, 16)
        // after one tick and at (16, 12) after two.
        PixelPoint nextOffset = this.sequence.getRenderOffset().add(movement);
        this.sequence.withRenderOffset(nextOffset);
        ticker.next(() -> board.clear(this.getPosition(), Basket::clearVisual));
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
