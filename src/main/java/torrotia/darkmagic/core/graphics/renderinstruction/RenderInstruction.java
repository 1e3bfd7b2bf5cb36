/*
 * What a renderer needs to draw one cell: a row and column in a sprite asset, and a color filter.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

public interface RenderInstruction {

  int getSpriteRow();
  int getSpriteColumn();
  SpriteAsset getAsset();
  ColorFilter getColorFilter();
  
}
