/*
 * Describes a dialog box by its pixel position, its size and a stream of positioned render
 * instructions.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.stream.Stream;

public interface Dialog {
	PixelPoint getPosition();
	PixelPoint getDimension();
	Stream<PositionedRenderInstruction> getRenderInstructions();
}
