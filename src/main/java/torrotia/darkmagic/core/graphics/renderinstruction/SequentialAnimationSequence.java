/*
 * Plays a run of cells from a sprite sheet as an animation, moving one frame after a set number of
 * ticks and wrapping at either end of the range. A frame index becomes a row and column by
 * dividing by the sheet's column count. The renderer reads those along with the asset, z-level,
 * offset and filter. Both constructors end with reset, so playback starts at startingIndex.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SequentialAnimationSequence implements AnimationSequence {

	private int index;
	private int currentRow;
	private int currentColumn;
	/**
	 * Counts the ticks since the last frame change.
	 */
	private int changeEveryCount = 0;
	
	private final int startingIndex;
	private final int endIndex;
	private final int maxRow;
	private final int maxColumn;
	private final int changeEvery;
	
	private int zLevel;
	private SpriteAsset asset;
	private ColorFilter colorFilter = ColorFilter.none();
	private PixelPoint renderOffset = PixelPoint.zero();
	
	public SequentialAnimationSequence(SpriteAsset asset, int zLevel, int changeEvery, int startingIndex, int endIndex) {
		this.startingIndex = startingIndex;
		this.endIndex = endIndex;
		this.changeEvery = changeEvery;
		this.asset = asset;
		this.zLevel = zLevel;
		this.maxRow = asset.rows;
		this.maxColumn = asset.columns;
		reset();
	}
	
	public SequentialAnimationSequence(ObjectNode json) {
		this.startingIndex = json.get("startingIndex").asInt();
		this.endIndex      = json.get("endIndex").asInt();
		this.changeEvery   = json.get("changeEvery").asInt();
		this.renderOffset  = PixelPoint.fromJson((ObjectNode)json.get("renderOffset"));
		
		this.zLevel = json.get("zLevel").asInt();
		this.asset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
		this.maxRow = asset.rows;
		this.maxColumn = asset.columns;
		// Unlike the other keys, colorFilter may be absent from the JSON, and then no filter is
		// used.
		this.colorFilter = Optional.ofNullable(json.get("colorFilter")).map(j->ColorFilter.fromJson((ObjectNode)j)).orElse(ColorFilter.none());
		reset();
	}

	@Override
	public void increment() {
		// The frame moves on every changeEvery-th call: with changeEvery 3, calls 1 and 2 only
		// count, and call 3 advances. endIndex is inclusive, and the index wraps to startingIndex
		// after it.
		if(++changeEveryCount >= changeEvery) {
			changeEveryCount = 0;
			if(++index > endIndex) index = startingIndex;
			// With 4 columns, index 6 gives row 1, column 2.
			currentRow = index / maxColumn;
			currentColumn = index % maxColumn;
		}
	}

	@Override
	public void decrement() {
		// The counter is reloaded with changeEvery rather than 0, so stepping backward waits a
		// full period before the next frame.
		if(--changeEveryCount <= 0) {
			changeEveryCount = changeEvery;
			if(--index < startingIndex) index = endIndex;
			currentRow = index / maxColumn;
			currentColumn = index % maxColumn;
		}
	}

	@Override
	public void reset() {
		index = startingIndex;
		currentRow = index / maxColumn;
		currentColumn = index % maxColumn;
		changeEveryCount = 0;
	}

	@Override
	public void setZLevel(int zLevel) {
		this.zLevel = zLevel;
	}

	@Override
	public int zLevel() {
		return zLevel;
	}

	@Override
	public int getSpriteRow() {
		return currentRow;
	}

	@Override
	public int getSpriteColumn() {
		return currentColumn;
	}

	@Override
	public SpriteAsset getAsset() {
		return asset;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return renderOffset;
	}

	public SequentialAnimationSequence withRenderOffset(PixelPoint renderOffset) {
		this.renderOffset = renderOffset;
		return this;
	}

	@Override
	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		this.colorFilter = filter;		
	}
	
	public int getCurrentCount() {
		// Counts ticks from cell 0 of the sheet, not from startingIndex. With changeEvery 2, 4
		// columns, row 1, column 2 and count 1, the result is 1+4+8=13.
		return changeEveryCount + changeEvery * currentColumn + (changeEvery * maxColumn * currentRow);
	}

	/**
	 * maxRow and maxColumn keep the new asset's predecessor's sizes, so rows and columns are still
	 * derived from the constructor's asset.
	 */
	public void setAsset(SpriteAsset asset) {
		this.asset = asset;
	}
	
}
