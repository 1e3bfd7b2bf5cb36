/*
 * FontInstruction is a render instruction for one font glyph: a character, its sprite cell
 * (column, row) in a sprite asset, a width and a color filter. It draws at a zero offset and a
 * fixed z-level of -1. Both setters throw UnsupportedOperationException, so these values cannot be
 * changed once constructed.
 */
package torrotia.darkmagic.core.dialog.fonts;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;

public class FontInstruction implements InternalRenderInstruction {

	public final char c;
	private final int column;
	private final int row;
	/**
	 * The width is stored apart from the sprite cell, so each glyph can have its own width.
	 */
	private final int width;
	private final SpriteAsset asset;
	private final ColorFilter colorFilter;

	public FontInstruction(final char c, final int column, final int row, final int width, final SpriteAsset asset, final ColorFilter filter) {
		this.c = c;
		this.column = column;
		this.row = row;
		this.width = width;
		this.asset = asset;
		this.colorFilter = filter;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public int getSpriteRow() {
		return row;
	}

	@Override
	public int getSpriteColumn() {
		return column;
	}

	@Override
	public int zLevel() {
		// The z-level is a constant and does not depend on any stored value.
		return -1;
	}

	@Override
	public void setZLevel(final int zLevel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SpriteAsset getAsset() {
		return asset;
	}

	@Override
	public PixelPoint getRenderOffset() {
		// No offset is stored, so any placement of the glyph must come from outside this
		// instruction.
		return PixelPoint.zero();
	}

	@Override
	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		throw new UnsupportedOperationException();
	}

}
