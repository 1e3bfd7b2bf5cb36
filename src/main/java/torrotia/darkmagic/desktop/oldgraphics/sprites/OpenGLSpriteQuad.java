/*
 * Draws one cell of a sprite-sheet texture as an immediate-mode OpenGL quad. On the first draw the
 * image is read as a resource, decoded with stb_image, recolored and uploaded together with mipmap
 * levels, each half the size of the one before. Loading also sets the cell size. A color filter
 * tints each draw and can add extra additive passes.
 */
package torrotia.darkmagic.desktop.oldgraphics.sprites;

import torrotia.aviutil.Lazy;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.util.DebugLog;
import torrotia.darkmagic.desktop.graphics.ImageStbi;
import torrotia.darkmagic.desktop.oldgraphics.util.IOUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.stb.STBImage;
import org.lwjgl.stb.STBImageResize;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

@Deprecated
public class OpenGLSpriteQuad {
	
	private static final DebugLog log = DebugLog.create(OpenGLSpriteQuad.class);
	
	/**
	 * Holds the GL texture name; its supplier runs only on the first get, which needs a current GL
	 * context.
	 */
	private final Lazy<Integer> texture;
	
	/**
	 * Set by loadImage to the image size divided by the grid; integer division drops remainders,
	 * e.g. 100 pixels over 3 columns gives 33.
	 */
	private int columnWidth;
	private int rowHeight;
	private final int columns;
	private final int rows;
	
	private ColorFilter colorFilter = ColorFilter.none();
	
	public OpenGLSpriteQuad(SpriteAsset assetConfig) {
		this.columns = assetConfig.columns;
		this.rows = assetConfig.rows;
		this.texture = Lazy.of(() -> {
			log.debug("loading image '%s'", assetConfig.name);
			ImageStbi image = loadImage(assetConfig.path);
			image.applyColorProfile(assetConfig.customColorMapping);
			return createTextureAndConsumeImage(image);
		});
	}
	
	/**
	 * Maps a column index to a texture coordinate in 0..1, e.g. column 2 of 4 starts at 0.5, and
	 * passing columns gives 1.
	 */
	private float columnTextOffset(int column) {
		return ((float) column) / ((float) columns);
	}
	
	private float rowTextOffset(int row) {
		return ((float) row) / ((float) rows);
	}
	
	public void draw(int x, int y, int column, int row) {
		// texture.get() comes first because loading sets columnWidth and rowHeight, which _draw
		// needs.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.get());
		GL11.glColor4d(colorFilter.red, colorFilter.green, colorFilter.blue, colorFilter.alpha);
		_draw(x, y, column, row);
		_brighten(colorFilter.brighten, x, y, column, row);
	}
	
	private void _draw(float x, float y, int column, int row) {
		GL11.glBegin(GL11.GL_QUADS);
		{
			GL11.glTexCoord2f(columnTextOffset(column), rowTextOffset(row));
			GL11.glVertex2f(x, y);
			GL11.glTexCoord2f(columnTextOffset(column + 1), rowTextOffset(row));
			GL11.glVertex2f(x + columnWidth, y);
			GL11.glTexCoord2f(columnTextOffset(column + 1), rowTextOffset(row + 1));
			GL11.glVertex2f(x + columnWidth, y + rowHeight);
			GL11.glTexCoord2f(columnTextOffset(column), rowTextOffset(row + 1));
			GL11.glVertex2f(x, y + rowHeight);
		}
		GL11.glEnd();
	}
	
	private void _brighten(float brighten, float x, float y, int column, int row) {
		if (brighten == 0) return;
		int xTimes = ((int) brighten) * 4; // four additive passes per whole unit of brighten
		// Fractions are dropped, so brighten 0.5 ends here with no pass, and 1.7 gives four
		// passes.
		if (xTimes == 0) return;
		
		// Additive blending makes each repeated pass add the tinted texels again; afterwards the
		// standard alpha blend is set back.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		while (xTimes-- > 0) {
			_draw(x, y, column, row);
		}
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}
	
	private ImageStbi loadImage(String imagePath) {
		ByteBuffer imageBuffer;
		try {
			imageBuffer = IOUtil.ioResourceToByteBuffer(imagePath);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NullPointerException e) {
			throw new RuntimeException("image '" + imagePath + "' not found!", e);
		}
		
		try (MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer w = stack.mallocInt(1);
			IntBuffer h = stack.mallocInt(1);
			IntBuffer comp = stack.mallocInt(1);
			
			// Passing 0 as the wanted channel count keeps the file's own count in comp, which
			// later picks GL_RGB or GL_RGBA.
			ByteBuffer image = STBImage.stbi_load_from_memory(imageBuffer, w, h, comp, 0);
			if (image == null) {
				throw new RuntimeException("Failed to load image: " + STBImage.stbi_failure_reason());
			}
			
			ImageStbi stbi = new ImageStbi(comp.get(0), w.get(0), h.get(0), image);
			
			this.columnWidth = stbi.width / columns;
			this.rowHeight = stbi.height / rows;
			return stbi;
		}
	}
	
	private int createTextureAndConsumeImage(ImageStbi image) {
		int textureId = GL11.glGenTextures();
		
		int format;
		// RGB rows may not be 4-byte aligned, so a width not divisible by 4 sets unpack alignment
		// to 1 for odd widths and 2 for even ones, e.g. width 6 gives 18-byte rows and alignment
		// 2.
		if (image.components == 3) {
			if ((image.width & 3) != 0) {
				GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 2 - (image.width & 1));
			}
			format = GL11.GL_RGB;
		} else {
			// Premultiplying here matches the STBIR_RGBA_PM resize below; blending is switched on
			// for all later drawing.
			image.preMultiplyAlpha();
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			format = GL11.GL_RGBA;
		}
		
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, image.width, image.height, 0, format, GL11.GL_UNSIGNED_BYTE, image.data);
		ByteBuffer input_pixels = image.data;
		int input_w            = image.width;
		int input_h            = image.height;
		int mipmapLevel        = 0;
		
		// allocate, scale down from the previous level and upload the remaining mipmap levels, freeing the previous level's buffer each step
		while ( 1 < input_w || 1 < input_h ) {
			// Example: a 5 by 3 image gives levels of 2 by 1 and 1 by 1, ending with mipmapLevel
			// 2.
			int output_w = Math.max(1, input_w >> 1);
			int output_h = Math.max(1, input_h >> 1);
			
			ByteBuffer output_pixels = MemoryUtil.memAlloc(output_w * output_h * image.components);
			STBImageResize.stbir_resize_uint8_linear(input_pixels, input_w, input_h, input_w * image.components, output_pixels, output_w, output_h,
					output_w * image.components, image.components == 4 ? STBImageResize.STBIR_RGBA_PM : STBImageResize.STBIR_RGB);
			
			// Level 0 is stb_image memory and goes back through stbi_image_free; later levels came
			// from memAlloc and need memFree.
			if (mipmapLevel == 0) {
				STBImage.stbi_image_free(image.data);
			} else {
				MemoryUtil.memFree(input_pixels);
			}
			
			input_pixels = output_pixels;
			input_w = output_w;
			input_h = output_h;
			mipmapLevel++;
			
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, mipmapLevel, format, input_w, input_h, 0, format, GL11.GL_UNSIGNED_BYTE, input_pixels);
		}
		
		// Frees the last uploaded level; for a 1 by 1 image the loop never runs and the stb buffer
		// is freed here.
		if (mipmapLevel == 0) {
			STBImage.stbi_image_free(image.data);
		} else {
			MemoryUtil.memFree(input_pixels);
		}
		
		return textureId;
	}
	
	
	public void deleteTexture() {
		// Skips deletion when the texture was never loaded, so get() does not load it just to
		// delete it.
		if (texture.isEmpty()) return;
		GL11.glDeleteTextures(texture.get());
	}
	
}
