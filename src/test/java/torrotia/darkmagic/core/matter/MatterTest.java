package torrotia.darkmagic.core.matter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;

import org.junit.jupiter.api.Test;

class MatterTest {

    @Test
    void shadowSizePicksTheCellRowByRowOfTheTwoColumnSheet() {
        InternalRenderInstruction one = Matter.getShadowInstruction(1, PixelPoint.zero(), 0);
        assertEquals(1, one.getSpriteColumn());
        assertEquals(0, one.getSpriteRow());

        InternalRenderInstruction four = Matter.getShadowInstruction(4, PixelPoint.zero(), 0);
        assertEquals(0, four.getSpriteColumn());
        assertEquals(2, four.getSpriteRow());
    }
}
