/*
 * Steps a cursor through the cells of a sprite sheet to animate it, holding each cell for
 * changeEvery calls to increment or decrement. Cells are visited column by column within a row,
 * then row by row. Increment wraps from the last cell back to the start cell, and decrement wraps
 * the other way. Renderers read the current cell along with the asset, z level, render offset and
 * color filter. The with methods change this instance and return it, so setup calls can be
 * chained.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

public class AnimationSequenceImpl implements AnimationSequence {

  private int currentRow = 0;
  private int currentColumn = 0;
  /**
   * Ticks since the last cell change, compared against changeEvery.
   */
  private int changeEveryCount = 0;
  
  private final int maxRow;
  private final int maxColumn;
  private final int startRow;
  private final int startColumn;
  private final int changeEvery;
  private int zLevel;
  private final SpriteAsset asset;
  private ColorFilter colorFilter = ColorFilter.none();
  private PixelPoint renderOffset = PixelPoint.zero();
  
  /**
   * Animates the asset's whole grid, starting at cell (0, 0).
   */
  public AnimationSequenceImpl(
      final SpriteAsset config, 
      final int changeEvery,
      final int zLevel) {
    this.asset = config;
    this.changeEvery = changeEvery;
    this.maxRow = config.rows;
    this.startRow = 0;
    this.maxColumn = config.columns;
    this.startColumn = 0;
    this.zLevel = zLevel;
  }
  
  public AnimationSequenceImpl(
      final SpriteAsset config, 
      final int zLevel,
      final int changeEvery, 
      final int maxRow, 
      final int maxColumn) {
    this.asset = config;
    this.changeEvery = changeEvery;
    this.maxRow = maxRow;
    this.startRow = 0;
    this.maxColumn = maxColumn;
    this.startColumn = 0;
    this.zLevel = zLevel;
  }
  
  /**
   * The start column applies to every row, because increment resets to it on each new row and
   * decrement stops at it.
   */
  public AnimationSequenceImpl(
      final SpriteAsset config, 
      final int zLevel,
      final int changeEvery, 
      final int maxRow, 
      final int maxColumn, 
      final int startRow, 
      final int startColumn) {
    this.asset = config;
    this.changeEvery = changeEvery;
    this.maxRow = maxRow;
    this.startRow = startRow;
    this.currentRow = startRow;
    this.maxColumn = maxColumn;
    this.startColumn = startColumn;
    this.currentColumn = startColumn;
    this.zLevel = zLevel;
    
  }
  
  @Override
  public void increment() {
    changeEveryCount++;
    // With changeEvery 3, the cell changes on every third call and the counter then restarts at 0.
    if (changeEveryCount < changeEvery) {
      return;
    }
    changeEveryCount = 0;
    // Advance along the row; at the row's end move down one row, and after the last row wrap to
    // the start cell.
    if (currentColumn < maxColumn - 1) {
      currentColumn++;
    } else if (currentRow < maxRow - 1) {
      currentRow++;
      currentColumn = startColumn;
    } else {
      currentColumn = startColumn;
      currentRow = startRow;
    }
  }
  
  @Override
  public void decrement() {
    // Counts down, so a step happens once the counter reaches zero or below, and the counter is
    // then refilled to changeEvery; right after reset the counter is 0, so the first decrement
    // steps at once.
    changeEveryCount--;
    if (changeEveryCount > 0) {
      return;
    }
    changeEveryCount = changeEvery;
    if (currentColumn > startColumn) {
      currentColumn--;
    } else if (currentRow > startRow) {
      currentRow--;
      currentColumn = maxColumn - 1;
    } else {
      // Stepping back past the start cell wraps to the last column of the last row.
      currentColumn = maxColumn - 1;
      currentRow = maxRow - 1;
    }
  }
  
  @Override
  public void reset() {
    currentRow = startRow;
    currentColumn = startColumn;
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
  
  public AnimationSequenceImpl withRenderOffset(final PixelPoint renderOffset) {
    this.renderOffset = renderOffset;
    return this;
  }
  
  @Override
  public PixelPoint getRenderOffset() { 
    return renderOffset;
  }
  
  @Override
  public ColorFilter getColorFilter() {
    return colorFilter;
  }

  @Override
  public void setColorFilter(ColorFilter filter) {
    this.colorFilter = filter;
  }
  
  
  public AnimationSequenceImpl withColorFilter(ColorFilter filter) {
    this.colorFilter = filter;
    return this;
  }
  
  /**
   * Total ticks in one pass over the cells, e.g. changeEvery 3 over 4 columns and 2 rows from (0,
   * 0) gives 24.
   */
  public int getSize() {
    return changeEvery * (maxColumn-startColumn) * (maxRow-startRow);
  }
  
  /**
   * Ticks elapsed since the start cell; with changeEvery 3, start (0, 0), maxColumn 4, row 1,
   * column 2 and counter 1 this gives 1 + 6 + 12 = 19.
   */
  public int getCurrentCount() {
    return changeEveryCount + changeEvery * (currentColumn - startColumn) + changeEvery * (maxColumn - startColumn) * (currentRow - startRow);
  }

  

  
  
  

  
  
  
}
