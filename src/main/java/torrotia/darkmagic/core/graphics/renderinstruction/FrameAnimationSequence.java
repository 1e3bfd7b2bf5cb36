/*
 * Plays a list of frames, where each frame names a cell index in the sprite sheet and the number
 * of steps it lasts. increment and decrement move a step counter inside the current frame and
 * cross into the next or previous frame, wrapping at both ends. On each frame change the cell
 * index is split into a row and a column using the sheet's column count. reset, which the
 * constructor also calls, returns to step 0 of frame 0.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

import java.util.List;

public class FrameAnimationSequence implements AnimationSequence {
  
  private int currentIndex;
  private int currentRow;
  private int currentColumn;
  
  /**
   * A duration of 1 shows the frame for one increment; a duration of 0 or below also lasts only
   * one increment.
   */
  public static class Frame {
    public final int index;
    public final int duration; 
    public Frame(int index, int duration) {
      this.index = index;
      this.duration = duration;
    }
    public static Frame of(int index, int duration) {
      return new Frame(index, duration);
    }
  }
  
  private int indexInFrame = 0;
  private int currentFrame = 0;
  private final int maxRow;
  private final int maxColumn;
  private final List<Frame> frames;
  /**
   * Not final, because setZLevel can change it after construction.
   */
  private int zLevel;
  private final SpriteAsset asset;
  private ColorFilter colorFilter = ColorFilter.none();
  private PixelPoint renderOffset = PixelPoint.zero();
  
  public FrameAnimationSequence(
      final SpriteAsset config, 
      final int zLevel,
      final List<Frame> frames) {
    this.asset = config;
    this.zLevel = zLevel;
    this.maxRow = config.rows;
    this.maxColumn = config.columns;
    this.frames = frames;
    // frames must not be empty, since reset reads frames.get(0).
    reset();
  }
  
  @Override
  public void increment() {
    indexInFrame++;
    if (indexInFrame < frames.get(currentFrame).duration) {
      return;
    }
    indexInFrame = 0;
    currentFrame++;
    // Example with frames (0,2),(5,1): successive increments show index 0, then 5, then 0 again,
    // as the last frame wraps back to the first.
    if (currentFrame >= frames.size()) {
      currentFrame = 0;
    }
   
    currentIndex = frames.get(currentFrame).index;
    // Example: with 4 columns, index 6 gives row 1, column 2.
    currentRow = currentIndex / maxColumn;
    currentColumn = currentIndex % maxColumn;
    
  }
  
  @Override
  public void decrement() {
    indexInFrame--;
    if (indexInFrame >= 0) {
      return;
    }
    currentFrame--;
    if (currentFrame < 0) {
      currentFrame = frames.size() - 1;
    }
    // Entering a frame from behind starts at its last step, so decrement exactly undoes increment.
    indexInFrame = frames.get(currentFrame).duration - 1;
    currentIndex = frames.get(currentFrame).index;
    currentRow = currentIndex / maxColumn;
    currentColumn = currentIndex % maxColumn;
  }
  
  @Override
  public void reset() {
    indexInFrame = 0;
    currentFrame = 0;
    currentIndex = frames.get(currentFrame).index;
    currentRow = currentIndex / maxColumn;
    currentColumn = currentIndex % maxColumn;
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
  
  public FrameAnimationSequence withRenderOffset(final PixelPoint renderOffset) {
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
    return currentFrame;
  }
  
  public int getSize() {
    return frames.size();
  }
  
  /**
   * True only on the final step of the final frame, so the next increment wraps to frame 0.
   */
  public boolean isLast() {
    return currentFrame == frames.size() - 1 && indexInFrame == frames.get(currentFrame).duration - 1;
  }
  
  public boolean isFirst() {
    // True right after reset or construction, and after an increment that wraps from the last
    // frame.
    return currentFrame == 0 && indexInFrame == 0;
  }

}
