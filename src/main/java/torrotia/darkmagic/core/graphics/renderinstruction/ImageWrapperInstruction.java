/*
 * Places an instruction that has no position of its own at a pixel point, adding that
 * instruction's render offset once at construction. Sprite row, column, z level, asset and color
 * filter are read from the wrapped instruction on each call.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

public class ImageWrapperInstruction implements PositionedRenderInstruction {

  private final PixelPoint position;
  private final InternalRenderInstruction instruction;
  
  public ImageWrapperInstruction(final PixelPoint position, final InternalRenderInstruction instruction) {
    this.instruction = instruction;
    // The offset is added only here, so a later withRenderOffset on the inner sequence does not
    // move this wrapper.
    this.position = position.add(instruction.getRenderOffset());
  }
  
  @Override
  public PixelPoint getPosition() {
    return position;
  }

  @Override
  public int getSpriteRow() {
    return instruction.getSpriteRow();
  }

  @Override
  public int getSpriteColumn() {
    return instruction.getSpriteColumn();
  }

  public int zLevel() {
    return instruction.zLevel();
  }

  @Override
  public SpriteAsset getAsset() {
    return instruction.getAsset();
  }
  
  @Override
  public ColorFilter getColorFilter() {
    return instruction.getColorFilter();
  }

  
}
