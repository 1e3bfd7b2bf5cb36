/*
 * A sprite cell that never animates: stepping and resetting do nothing, so it keeps its
 * constructed cell, with its z-level taken from a CommonGraphicalZLevels constant.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

public class StaticAnimationSequence extends SimpleInstruction implements AnimationSequence {

	/**
	 * Takes row before column, then passes them in the superclass's column-then-row order.
	 */
	public StaticAnimationSequence(SpriteAsset asset, CommonGraphicalZLevels zLevel, PixelPoint renderOffset, int row, int column) {
		super(asset, zLevel.z, renderOffset, column, row);
	}
	
	public StaticAnimationSequence(SpriteAsset asset, CommonGraphicalZLevels zLevel, PixelPoint renderOffset, int index) {
		super(asset, zLevel.z, renderOffset, index);
	}	
	
	@Override
	public void increment() {}
	
	@Override
	public void decrement() {}
	
	@Override
	public void reset() {}
	
}
