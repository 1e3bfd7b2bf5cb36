/*
 * Render instruction whose current frame can step forward, step back, or return to its start.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

public interface AnimationSequence extends InternalRenderInstruction {

  void increment();
  void decrement();
  void reset();
  
  
}
