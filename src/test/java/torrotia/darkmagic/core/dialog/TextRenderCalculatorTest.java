package torrotia.darkmagic.core.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Font tags {fN} switch the font and are not drawn, wherever they stand. */
class TextRenderCalculatorTest {

    private static List<PositionedRenderInstruction> render(String text) {
        return TextRenderCalculator.fromString(FontInstructionSet.normal(), text, PixelPoint.zero(), 500);
    }

    @Test
    void fontTagSwitchesFontInsideAndAtTheEndOfAText() {
        List<PositionedRenderInstruction> inside = render("a{f2}b");
        assertEquals(2, inside.size());
        assertEquals(FontInstructionSet.ooc().getMap().get('b').getColorFilter(), inside.get(1).getColorFilter());

        assertEquals(2, render("ab{f2}").size());
    }
}
