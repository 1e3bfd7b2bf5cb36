/*
 * Draws one sprite frame, picked by the instruction's column and row, at a position fixed when the
 * object is built. The position can be shifted by an offset. At draw time the instruction's color
 * filter is merged with a global filter.
 */
package torrotia.darkmagic.desktop.oldgraphics;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.desktop.oldgraphics.sprites.OpenGLSpriteManager;
import torrotia.darkmagic.desktop.oldgraphics.sprites.OpenGLSpriteQuad;

@Deprecated
public class SquareQuad {

	private final PositionedRenderInstruction instruction;
	private final PixelPoint position;
	private final ColorFilter globalFilter;

	public SquareQuad(PositionedRenderInstruction imageInstruction, ColorFilter globalFilter, PixelPoint offset) {
		this.instruction = imageInstruction;
		// The offset is added once here, so every later draw uses the shifted position.
		this.position = this.instruction.getPosition().add(offset);
		this.globalFilter = globalFilter;
	}

	public SquareQuad(PositionedRenderInstruction imageInstruction, ColorFilter globalFilter) {
		this.instruction = imageInstruction;
		this.position = this.instruction.getPosition();
		this.globalFilter = globalFilter;
	}

	public void draw(OpenGLSpriteManager manager) {
		OpenGLSpriteQuad imageQuad = manager.get(this.instruction.getAsset());
		// The filter is set just before drawing, so this draw uses the merged filter for this
		// instruction.
		imageQuad.setColorFilter(ColorFilter.merge(instruction.getColorFilter(), globalFilter));
		// Coordinates are halved, so a position of (10, 6) is drawn at (5, 3).
		imageQuad.draw(position.getX() / 2, position.getY() / 2, instruction.getSpriteColumn(), instruction.getSpriteRow());
	}
}
