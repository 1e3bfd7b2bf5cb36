/*
 * Wraps an already positioned instruction and shifts it by a further offset, summed once at
 * construction. Sprite row, column, asset and color filter are read from the wrapped instruction
 * on every call, so frame changes still show through.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

/**
 * Like ImageWrapperInstruction but lets us offset the instruction twice; once when creating, and once at the render stage.
 */
public class DoubleImageWrapperInstruction implements PositionedRenderInstruction {

  private final PixelPoint position;
  private final PositionedRenderInstruction instruction;
  
  public DoubleImageWrapperInstruction(final PixelPoint position, final PositionedRenderInstruction instruction) {
    this.instruction = instruction;
    // The sum is fixed here, so if the inner instruction later reports a different position, this
    // wrapper does not follow it.
    this.position = instruction.getPosition().add(position);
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

  @Override
  public SpriteAsset getAsset() {
    return instruction.getAsset();
  }
  
  @Override
  public ColorFilter getColorFilter() {
    return instruction.getColorFilter();
  }

  
}
