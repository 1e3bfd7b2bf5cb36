/*
 * Loads an image file through STB into a native byte buffer and lets callers read, rewrite and
 * premultiply its pixels in place. Pixels sit row-major, four bytes each in R, G, B, A order,
 * while the int accessors pack and unpack them as ARGB with alpha in the top byte. The
 * colour-profile, premultiply and setter methods all mutate the same shared data buffer.
 */
package torrotia.darkmagic.desktop.graphics;

import torrotia.aviutil.Require;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBImage;

public class ImageStbi {

    public final int components;
    public final int width;
    public final int height;
    public final ByteBuffer data;

    public static ImageStbi loadImage(String path) {
        IntBuffer width = BufferUtils.createIntBuffer(1);
        IntBuffer height = BufferUtils.createIntBuffer(1);
        IntBuffer channels = BufferUtils.createIntBuffer(1);

        // Passing 0 as the requested channel count keeps the file's own count, so a three-channel
        // file reports 3 here.
        ByteBuffer data = STBImage.stbi_load(path, width, height, channels, 0);
        Require.notNull(
                data,
                () -> "Failed to load image: '" + path + "': " + STBImage.stbi_failure_reason());

        ImageStbi stbi = new ImageStbi(
                channels.get(),
                width.get(),
                height.get(),
                data);
        // The buffer is freed only when the image is rejected; an accepted buffer stays with the
        // returned object.
        if (stbi.components != 4) {
            STBImage.stbi_image_free(data);
        }
        Require.isTrue(stbi.components == 4, "Only RGBA supported");

        return stbi;
    }

    public ImageStbi(int components, int width, int height, ByteBuffer data) {
        this.components = components;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * Keys are compared against packed ARGB ints from getRgba, so they must match alpha too, e.g.
     * opaque red is 0xFFFF0000.
     */
    public void applyColorProfile(Map<Integer, Integer> mapping) {
        if (mapping.isEmpty()) {
            return;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                int current = getRgba(x, y);
                Integer swap = mapping.get(current);
                if (swap != null) {
                    setRgba(x, y, swap);
                }
            }
        }
    }

    public void preMultiplyAlpha() {
        if (components != 4) {
            return;
        }

        final int stride = width * 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int i = y * stride + x * 4;
                // Masking with 0xFF reads the signed byte as 0 to 255; with alpha 128 (about
                // 0.502), red 200 becomes round(100.39) = 100.
                final float alpha = (data.get(i + 3) & 0xFF) / 255.0f;
                data.put(i + 0, (byte) Math.round((data.get(i + 0) & 0xFF) * alpha));
                data.put(i + 1, (byte) Math.round((data.get(i + 1) & 0xFF) * alpha));
                data.put(i + 2, (byte) Math.round((data.get(i + 2) & 0xFF) * alpha));
            }
        }
    }

    public int getRgba(int x, int y) {
        checkCoordinates(x, y);
        byte red = getByte(x, y, 0);
        byte green = getByte(x, y, 1);
        byte blue = getByte(x, y, 2);
        byte alpha = getByte(x, y, 3);
        return getRgbaAsInt(alpha, red, green, blue);
    }

    public int getRgb(int x, int y) {
        byte red = getByte(x, y, 0);
        byte green = getByte(x, y, 1);
        byte blue = getByte(x, y, 2);
        // Alpha is forced to 0xFF, so the result is always opaque and the stored alpha is ignored.
        return getRgbaAsInt((byte) -1, red, green, blue);
    }

    public void setRgba(int x, int y, int rbga) {
        checkCoordinates(x, y);
        setByte(x, y, 0, getRed(rbga));
        setByte(x, y, 1, getGreen(rbga));
        setByte(x, y, 2, getBlue(rbga));
        setByte(x, y, 3, getAlpha(rbga));
    }

    public void setRgb(int x, int y, int rgb) {
        // Adding 0xFF000000 sets full alpha for an rgb value within 0 to 0xFFFFFF.
        setRgba(x, y, -16777216 + rgb);
    }

    private byte getByte(int x, int y, int component) {
        checkCoordinates(x, y);
        // Offset assumes four bytes per pixel: with width 10, pixel (3, 2), component 1 gives 4 *
        // 23 + 1 = 93.
        return data.get(4 * (y * width + x) + component);
    }

    private void setByte(int x, int y, int component, byte b) {
        data.put(4 * (y * width + x) + component, b);

    }

    /**
     * Requires x below width and y below height.
     */
    private void checkCoordinates(int x, int y) {
        Require.isTrue(x < width);
        Require.isTrue(y < height);
    }

    private byte getAlpha(int rgb) {
        return (byte) ((rgb>>24)&0xFF);
    }

    private byte getRed(int rgb) {
        return (byte) ((rgb>>16)&0xFF);
    }

    private byte getGreen(int rgb) {
        return (byte) ((rgb>>8)&0xFF);
    }

    private byte getBlue(int rgb) {
        return (byte) ((rgb>>0)&0xFF);
    }

    /**
     * Each byte is masked before shifting so a byte of -1 contributes 255 rather than
     * sign-extending across the whole int.
     */
    private int getRgbaAsInt(byte alpha, byte red, byte green, byte blue) {
        return ((alpha & 0xFF) << 24) |
                ((red & 0xFF) << 16) |
                ((green & 0xFF) << 8) |
                ((blue & 0xFF) << 0);
    }
}
