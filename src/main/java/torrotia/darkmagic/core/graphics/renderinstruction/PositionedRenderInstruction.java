/*
 * Render instruction that also carries the pixel point where it is drawn.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.darkmagic.core.graphics.PixelPoint;

public interface PositionedRenderInstruction extends RenderInstruction {
  PixelPoint getPosition();
}
