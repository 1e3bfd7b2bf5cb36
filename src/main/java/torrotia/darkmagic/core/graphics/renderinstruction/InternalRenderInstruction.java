/*
 * Declares what the renderer needs from an instruction (z level, render offset and color filter)
 * and builds instructions from map JSON by reflection. Each JSON object names its class, which
 * MapItemFactory resolves, and that class must have a constructor taking the ObjectNode.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.maploader.MapItemFactory;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public interface InternalRenderInstruction extends RenderInstruction {
  
  /**
   * Converts a grid square to pixels using the global square size and padding.
   */
  public static PixelPoint getPixelPosition(final Point2 squarePosition) {
    return PixelPoint.ofSquare(GlobalConstants.SQUARE_PIXEL_SIZE, squarePosition, GlobalConstants.SQUARE_PIXEL_PADDING);
  }
  
  
  int zLevel();
  void setZLevel(int zLevel);
  PixelPoint getRenderOffset(); // Offset when someone else renders you [ImageWrapper]
  void setColorFilter(ColorFilter filter);
  
  
  static InternalRenderInstruction fromJson(final ObjectNode json) {
    // Objects without a class field are rejected before any reflection happens.
    if (!json.has("class")) throw new IllegalStateException();
    
    return (InternalRenderInstruction) new ReflectBuilder<>(MapItemFactory.getClassName(json))
        .withConstructorParamClasses(ObjectNode.class)
        .withConstructorParams(json).get();
  }
  static List<InternalRenderInstruction> listFromJson(final ObjectNode parentJson) {
    final List<InternalRenderInstruction> instructions = new ArrayList<>();
    // Reads the renderInstructions array; each element must be a JSON object for the cast to
    // succeed.
    parentJson.get("renderInstructions").forEach(
        jsonInstruction -> instructions.add(fromJson((ObjectNode) jsonInstruction)));
    return instructions;
  }
  
}
