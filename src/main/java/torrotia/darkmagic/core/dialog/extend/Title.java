/*
 * Adds a title header to every page of a dialog: each page is rebuilt with the title text laid out
 * at its top, its old instructions wrapped to draw one header band lower, and its box grown upward
 * by that band.
 */
package torrotia.darkmagic.core.dialog.extend;

import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.StandardDialog.Page;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.DoubleImageWrapperInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Title {
	
	public static StandardDialog addTitle(final StandardDialog dialog, final String title) {
		// A null title returns the same dialog object unchanged.
		if (title == null) return dialog;

		final FontInstructionSet font = FontInstructionSet.ooc();
		// The band height is one ooc line plus 2 pixels, so a line-break height of 24 gives an
		// offset of (0, 26).
		final PixelPoint offset = PixelPoint.of(0, font.getLineBreakHeight() + 2);
		final List<Page> pages = dialog.getPages().stream().map(page -> {
			final List<PositionedRenderInstruction> instructions = new ArrayList<>(
					TextRenderCalculator.fromString(font, title, PixelPoint.of(4, 4), page.getDimension().getX()));
			page.getInstructions().stream().map(c -> new DoubleImageWrapperInstruction(offset, c)).forEach(instructions::add);
			// Moving the position up by the band while enlarging the dimension by the same amount
			// keeps the page's bottom edge where it was.
			return new Page(page.getPosition().subtract(offset), page.getDimension().add(offset), instructions);
		}).collect(Collectors.toList());
		return new StandardDialog(dialog.isBlocking(), dialog.isReelingDialog(), pages);
	}
	
}
