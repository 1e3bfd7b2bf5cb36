/*
 * Holds one animation sequence for each of the four directions and returns the one for a given
 * facing, rewinding sequences so an animation restarts when the facing changes. With alwaysReset
 * set, all four are rewound on every get call. Otherwise only a sequence that differs from the one
 * returned last time, tracked in prev, is rewound. The factory methods build either index-range
 * sequences or single-frame static sequences that share one asset and z level.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

public class CardinalDirectionAnimSet {
  
  private final AnimationSequence east;
  private final AnimationSequence south;
  private final AnimationSequence west;
  private final AnimationSequence north;
  private final boolean alwaysReset;
  private AnimationSequence prev;
  
  /**
   * Each direction's tuple gives its a and b values to that direction's
   * SequentialAnimationSequence, and all four share the asset, the z value and changeEvery.
   */
  public static CardinalDirectionAnimSet sequentialSet(
      SpriteAsset asset, 
      CommonGraphicalZLevels zLevel,
      int changeEvery,  
      Tuple<Integer,Integer> indexRangeEast, 
      Tuple<Integer,Integer> indexRangeSouth, 
      Tuple<Integer,Integer> indexRangeWest, 
      Tuple<Integer,Integer> indexRangeNorth,
      boolean alwaysReset) {
    return new CardinalDirectionAnimSet(
        new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeEast.a, indexRangeEast.b),
        new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeSouth.a, indexRangeSouth.b),
        new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeWest.a, indexRangeWest.b),
        new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeNorth.a, indexRangeNorth.b),
        alwaysReset);
  }
  
  /**
   * Each int goes to that direction's StaticAnimationSequence with a zero offset; alwaysReset is
   * fixed to true.
   */
  public static CardinalDirectionAnimSet staticSet(SpriteAsset asset, CommonGraphicalZLevels zLevel, int east, int south, int west, int north) {
    return new CardinalDirectionAnimSet(
        new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), east),
        new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), south),
        new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), west),
        new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), north),
        true);
  }
  
  public CardinalDirectionAnimSet(AnimationSequence east, AnimationSequence south, AnimationSequence west, AnimationSequence north, boolean alwaysReset) {
    this.east = east;
    this.south = south;
    this.west = west;
    this.north = north;
    this.alwaysReset = alwaysReset;
  }
  
  /**
   * prev starts as null, so the first call always rewinds the sequence it returns. Example without
   * alwaysReset: E, E, S keeps E's progress between the first two calls, then rewinds S. With
   * alwaysReset, any steps taken between calls are lost, because the rewind happens before the
   * sequence is returned.
   */
  public AnimationSequence get(CardinalDirection dir) {
    AnimationSequence sequence = getInner(dir);
    if (alwaysReset) {
      reset();
    } else if (sequence != prev) { 
      sequence.reset();
    }
    prev = sequence;
    return sequence;
  }
  
  private AnimationSequence getInner(CardinalDirection dir) {
    switch(dir) {
      case E: return east;
      case S: return south;
      case W: return west;
      case N: return north;
    }
    // Reached only for a CardinalDirection value other than E, S, W or N.
    throw new IllegalStateException();
  }
  
  private void reset() {
    east.reset();
    south.reset();
    west.reset();
    north.reset();
  }
  
  
}
