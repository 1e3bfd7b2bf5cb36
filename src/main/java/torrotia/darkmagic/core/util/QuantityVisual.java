/*
 * Draws a quantity as a row of heart sprites, one render instruction for each two units of its
 * maximum, placed left to right or shifted left when floating right. The constructor builds the
 * instructions once. recalculateCount is then called repeatedly to advance the blink animation and
 * to set each sprite to full, half or empty. When the level rises above the limit for its type, it
 * switches every sprite to a row-2 super sprite instead.
 */
package torrotia.darkmagic.core.util;

import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.matter.Quantity;

import java.util.ArrayList;
import java.util.List;

public class QuantityVisual {

	/**
	 * Entry k covers units 2k and 2k+1 of the quantity; setupInstructions rebuilds the list
	 * whenever the heart count changes or super mode ends.
	 */
	private final List<HeartsInstruction> instructions;
	private final Type type;
	private final boolean isFloatRight;

 	public enum Type {
		HEARTS,
		KRAFT;
	}

	/**
	 * Level handled last; starting at -1 means the first call is not skipped as unchanged unless
	 * the level itself is -1.
	 */
	private int prevLevel = -1;
	private boolean superMode;

	public QuantityVisual(Quantity quantity, int row, Type type, boolean isFloatRight) {
		this.type = type;
		this.isFloatRight = isFloatRight;
		instructions = new ArrayList<>();
		setupInstructions(row, (int) quantity.getMax());
	}

	private void setupInstructions(int row, int max) {
		instructions.clear();
		// Each unit spans 16 pixels, so floating right shifts the row left by (max - 1) * 16; for
		// example, max 6 gives xFloat 80 and x positions -79, -47 and -15.
		int xFloat = isFloatRight ? ((max - 1) * 16) : 0;
		// Steps by two units, giving ceil(max / 2) hearts; a max of 0 gives none.
		for (int i = 0; i < max; i += 2) {
			instructions.add(createHeart(row, 0, i, xFloat));
		}
	}

	private HeartsInstruction createHeart(int row, int column, int i, int xFloat) {
		return new HeartsInstruction(column, row, PixelPoint.of(1 + i * 16 - xFloat, 66), StaticSpriteAsset.hearts);
	}

	public List<? extends PositionedRenderInstruction> getInstructions() {
		return instructions;
	}

	public void recalculateCount(Quantity life, int row) {
		// The blink animation advances on every call, before the unchanged-level check can return
		// early.
		instructions.forEach(HeartsInstruction::increment);
		int l = (int) life.getLevel();
		if (l == prevLevel) {
			return;
		}
		prevLevel = l;

		if (type == Type.KRAFT) {
			// Kraft enters super mode only above max + 2, while hearts enter it as soon as the
			// level is above max.
			if (l > life.getMax() + 2) {
				if (!superMode) {
					superMode = true;
					instructions.forEach(HeartsInstruction::setSuperKraftMode);
				}
				return;
			} else if (superMode) {
				superMode = false;
				// Rebuilding restores the original sprite row and gives fresh instructions with
				// new tickers.
				setupInstructions(row, (int) life.getMax());
			}
		} else if (type == Type.HEARTS) {
			if (l > life.getMax()) {
				if (!superMode) {
					superMode = true;
					instructions.forEach(HeartsInstruction::setSuperHeartsMode);
				}
				return;
			} else if (superMode) {
				superMode = false;
				setupInstructions(row, (int) life.getMax());
			}
		}

		if (l > life.getMax()) {
			l = (int) life.getMax();
		}
		// Rebuilds when the maximum no longer matches the current heart count.
		if ((life.getMax() / 2L) != instructions.size()) {
			setupInstructions(row, (int) life.getMax());
		}
		int i;
		// A full pair gets column 0 and a trailing single unit gets column 1; for example, max 6
		// and level 3 give columns 0 and 1, and the next loop sets the third heart to 2.
		for (i = 0; i < l; i += 2) {
			instructions.get(i / 2).setColumn(l - i == 1 ? 1 : 0);
		}
		for (; i < life.getMax(); i += 2) {
			instructions.get(i / 2).setColumn(2);
		}
	}

	private final static class HeartsInstruction implements PositionedRenderInstruction {

		private final PixelPoint position;
		private int row;
		private int column;
		private final StaticSpriteAsset asset;
		private final ColorFilter colorFilter;
		private boolean superKraftMode;
		private final Ticker superTicker = new Ticker(8);

		private HeartsInstruction(int column, int row, PixelPoint offset, StaticSpriteAsset asset) {
			// The offset is added to the pixel position of grid point (1, 0).
			this.position = InternalRenderInstruction
									.getPixelPosition(Point2.of(1,0))
									.add(offset);
			this.row = row;
			this.column = column;
			this.asset = asset;
			this.colorFilter = ColorFilter.none();
		}

		public void setColumn(int column) {
			this.column = column;
		}

		public void setRow(int row) {
			this.row = row;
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
		public SpriteAsset getAsset() {
			return asset.config;
		}

		@Override
		public ColorFilter getColorFilter() {
			return colorFilter;
		}

		@Override
		public PixelPoint getPosition() {
			return position;
		}

		/**
		 * Ticker(8) fires on every ninth call, so in super kraft mode the sprite switches between
		 * columns 1 and 2 every nine calls.
		 */
		public void increment() {
			if (superKraftMode) {
				superTicker.next(() -> {
					if (column == 1) {
						column = 2;
					} else {
						column = 1;
					}
				});
			}
		}

		public void setSuperKraftMode() {
			superKraftMode = true;
			row = 2;
			column = 1;
		}
		/**
		 * Unlike kraft mode this sets no blink flag, so the super sprite stays still.
		 */
		public void setSuperHeartsMode() {
			row = 2;
			column = 0;
		}
	}

}
