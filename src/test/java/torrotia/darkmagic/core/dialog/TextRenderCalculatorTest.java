/*
 * Lays out short texts with TextRenderCalculator and checks glyph counts, positions and colour
 * filters, the filters telling the normal and ooc fonts apart; render uses the normal font at the
 * origin with a line width of 500.
 */
package torrotia.darkmagic.core.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;

import java.time.Duration;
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
        // Two glyphs, since the tag draws nothing, and b takes the ooc font's colour filter, so
        // {f2} selects ooc.
        assertEquals(2, inside.size());
        assertEquals(FontInstructionSet.ooc().getMap().get('b').getColorFilter(), inside.get(1).getColorFilter());

        assertEquals(2, render("ab{f2}").size());
    }

    @Test
    void aWordWiderThanTheLineStaysOnItsLine() {
        // The timeout turns a wrapping loop that never ends on an over-wide word into a failure.
        List<PositionedRenderInstruction> text = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> TextRenderCalculator.fromString(FontInstructionSet.normal(), "abcdefghij", PixelPoint.zero(), 20));
        assertEquals(10, text.size());
        // The ten glyphs stay on the first line rather than being split.
        assertEquals(0, text.get(9).getPosition().getY());
    }

    @Test
    void aWordWithAFontTagWrapsWholeWithItsFonts() {
        List<PositionedRenderInstruction> text = TextRenderCalculator.fromString(FontInstructionSet.normal(), "ab cd{f2}ef", PixelPoint.zero(), 40);
        // Six glyphs for six letters, the space not drawn; c starts the second line at x 0 and
        // keeps the normal font, and e after the tag is ooc.
        assertEquals(6, text.size());
        assertEquals(0, text.get(2).getPosition().getX());
        assertEquals(FontInstructionSet.normal().getMap().get('c').getColorFilter(), text.get(2).getColorFilter());
        assertEquals(FontInstructionSet.ooc().getMap().get('e').getColorFilter(), text.get(4).getColorFilter());
        assertEquals(0, text.get(1).getPosition().getY());
    }

    @Test
    void theLargeFontWritesTheQuickMenuTitle() {
        assertEquals(7, TextRenderCalculator.fromString(FontInstructionSet.large(), "Options", PixelPoint.zero(), 500).size());
    }
}
