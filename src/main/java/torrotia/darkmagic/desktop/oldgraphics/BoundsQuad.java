/*
 * Debug view that draws sector bounds with legacy fixed-function OpenGL. debugDrawSectors doubles
 * the scale, shifts the view and builds one BoundsQuad per loaded sector. It marks a sector as
 * current when its lower corner equals that of the current sector bounds. Each quad is drawn as a
 * translucent filled rectangle, green if current and yellow otherwise, with its name rendered as
 * text; every draw pushes and pops the matrix so transforms don't accumulate.
 */
package torrotia.darkmagic.desktop.oldgraphics;

import torrotia.darkmagic.core.GameLogic;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.desktop.oldgraphics.sprites.OpenGLSpriteManager;

import java.util.List;

import org.lwjgl.opengl.GL11;

/** For debug */
@Deprecated
public class BoundsQuad {

  private final Bounds bounds;
  private final List<PositionedRenderInstruction> name;
  private final boolean isCurrent;

  public BoundsQuad(Bounds bounds, String name, boolean isCurrent) {
    this.bounds = bounds;
    this.isCurrent = isCurrent;
    this.name =
        TextRenderCalculator.simpleText(FontInstructionSet.ooc(), name, PixelPoint.of(2, 0));
  }

  public static void debugDrawSectors(
      long window, GameLogic controller, OpenGLSpriteManager spriteManager) {

    GL11.glPushMatrix();

    if (controller.getSectorManager() == null) {
      // Popping before the early return keeps the push and pop balanced.
      GL11.glPopMatrix();
      return;
    }

    GL11.glScalef(2, 2, 1);
    GL11.glTranslatef(10, 20, 0);

    // draw each sector's bounds, highlighting the current one
    Bounds current = controller.getSectorManager().getCurrentSectorBounds();
    controller.getSectorManager().getLoader().getSectors().stream()
        .map(s -> new BoundsQuad(s.bounds, s.name, s.bounds.getLower().equals(current.getLower())))
        .forEach(boundsQuad -> boundsQuad.draw(spriteManager));

    GL11.glPopMatrix();
  }

  public void draw(OpenGLSpriteManager spriteManager) {

    // Fixed offsets, applied in the doubled space; e.g. a lower corner of (5, 10) gives the vertex
    // (75, 50).
    final int offsetX = 70;
    final int offsetY = 40;
    int x1 = bounds.getLower().getX() + offsetX;
    int y1 = bounds.getLower().getY() + offsetY;

    int x2 = bounds.getUpper().getX() + offsetX;
    int y2 = bounds.getUpper().getY() + offsetY;

    GL11.glPushMatrix();

    // Binding texture 0 leaves the quad as plain color.
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    if (isCurrent) {
      GL11.glColor4d(0.0, 0.9, 0.0, 0.7);
    } else {
      GL11.glColor4d(0.8, 0.8, 0.0, 0.7);
    }
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x2, y1);
      GL11.glVertex2f(x2, y2);
      GL11.glVertex2f(x1, y2);
    }
    GL11.glEnd();

    // Halves the scale set by debugDrawSectors for the text.
    GL11.glScalef(0.5f, 0.5f, 1);
    GL11.glTranslatef(10, 20, 0);

    name.forEach(
        i -> {
          // Each glyph is placed at four times the quad's lower corner; e.g. (75, 50) becomes
          // (300, 200).
          SquareQuad quad = new SquareQuad(i, ColorFilter.none(), PixelPoint.of(x1 * 4, y1 * 4));
          quad.draw(spriteManager);
        });

    GL11.glPopMatrix();
  }
}
