/*
 * Draws a dialog with legacy immediate-mode OpenGL: an opaque black rectangle over the dialog's
 * area, then each render instruction as a sprite quad taken from the sprite manager, with every
 * position and size halved.
 */
package torrotia.darkmagic.desktop.oldgraphics.sprites;

import torrotia.darkmagic.core.dialog.Dialog;

import org.lwjgl.opengl.GL11;

@Deprecated
public class OpenGLDialogQuad {
	
	private final Dialog dialog;
	
	public OpenGLDialogQuad(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public void draw(OpenGLSpriteManager spriteManager) {
		// Halving maps the dialog to screen space, e.g. a dialog at (200, 100) sized 400 by 80
		// fills x 100..300 and y 50..90.
		float x = dialog.getPosition().getX() / 2f;
		float y = dialog.getPosition().getY() / 2f;
		float columnWidth = dialog.getDimension().getX() / 2f;
		float rowHeight = dialog.getDimension().getY() / 2f;
		
		// background
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		GL11.glColor4d(0, 0, 0, 1);
		
		GL11.glBegin(GL11.GL_QUADS);
		{
			GL11.glVertex2f(x, y);
			GL11.glVertex2f(x + columnWidth, y);
			GL11.glVertex2f(x + columnWidth, y + rowHeight);
			GL11.glVertex2f(x, y + rowHeight);
		}
		GL11.glEnd();
		
		// render quads
		dialog.getRenderInstructions().forEach(sprite -> {
			OpenGLSpriteQuad image = spriteManager.get(sprite.getAsset());
			// The quad keeps the last filter set on it, so the filter is set again before every
			// draw.
			image.setColorFilter(sprite.getColorFilter());
			image.draw(sprite.getPosition().getX() / 2,
			           sprite.getPosition().getY() / 2,
			           sprite.getSpriteColumn(),
			           sprite.getSpriteRow());
		});
		
	}
	
}
