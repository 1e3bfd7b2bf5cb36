/*
 * Describes one sprite cell to draw: an asset, a row and column in its grid, a pixel offset, a
 * z-level and a colour filter. Instances are built from a cell, from a row-major index, from
 * another InternalRenderInstruction or from a JSON object, and setters then change fields in
 * place.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SimpleInstruction implements InternalRenderInstruction {

	private PixelPoint renderOffset;
	private int row;
	private int column;
	private int zLevel;
	private final SpriteAsset asset;
	private ColorFilter colorFilter;

	/**
	 * Copies the asset, z-level, offset and cell from any instruction, but not its colour filter:
	 * the copy starts with ColorFilter.none().
	 */
	public static SimpleInstruction of(InternalRenderInstruction instruction) {
		return new SimpleInstruction(
				instruction.getAsset(), 
				instruction.zLevel(), 
				instruction.getRenderOffset(),
				instruction.getSpriteColumn(),
				instruction.getSpriteRow());
	}
	
	public SimpleInstruction(SpriteAsset asset, int zLevel, PixelPoint renderOffset, int column, int row) {
		this.renderOffset = renderOffset;
		this.row = row;
		this.column = column;
		this.asset = asset;
		this.zLevel = zLevel;
		this.colorFilter = ColorFilter.none();
	}
	
	/**
	 * Splits a row-major index by the asset's column count: with 4 columns, index 9 gives row 2,
	 * column 1.
	 */
	public SimpleInstruction(SpriteAsset asset, int zLevel, PixelPoint renderOffset, int index) {
		this.renderOffset = renderOffset;
		this.row = index / asset.columns;
		this.column = index % asset.columns;
		this.asset = asset;
		this.zLevel = zLevel;
		this.colorFilter = ColorFilter.none();
	}
	
	/**
	 * The "asset" text must name a StaticSpriteAsset constant, and an "index" field takes
	 * precedence over separate "row" and "column" fields.
	 */
	public SimpleInstruction(ObjectNode json) {
		this.renderOffset   = PixelPoint.fromJson((ObjectNode)json.get("renderOffset"));
		this.zLevel         = json.get("zLevel").asInt();
		this.asset          = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
		if (json.get("index") != null) {
			int index = json.get("index").asInt();
			this.row            = index / asset.columns;
			this.column         = index % asset.columns;			
		} else {
			this.row         = json.get("row").asInt();
			this.column      = json.get("column").asInt();
		}
		// A missing colorFilter field falls back to no filter rather than null.
		this.colorFilter = Optional.ofNullable(json.get("colorFilter")).map(j->ColorFilter.fromJson((ObjectNode)j)).orElse(ColorFilter.none());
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
		return asset;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return renderOffset;
	}

	@Override
	public int zLevel() {
		return zLevel;
	}

	@Override
	public void setZLevel(int zLevel) {
		this.zLevel = zLevel;
	}

	@Override
	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		this.colorFilter = filter;
	}
	
	/**
	 * Changes this instance and returns it for chaining; no copy is made.
	 */
	public SimpleInstruction withColorFilter(ColorFilter filter) {
		this.colorFilter = filter;
		return this;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * Uses the same row-major split as the index constructor; an asset with zero columns makes the
	 * division throw ArithmeticException.
	 */
	public void setIndex(int index) {
		this.row = index / asset.columns;
		this.column = index % asset.columns;
	}

	public void setRenderOffset(PixelPoint renderOffset) {
		this.renderOffset = renderOffset;
	}

}
