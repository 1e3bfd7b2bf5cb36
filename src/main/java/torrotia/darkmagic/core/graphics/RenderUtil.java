/*
 * Computes the zoom and start coordinates for drawing a frame that is FRAME_DIAMETER_X by
 * FRAME_DIAMETER_Y squares of 32 pixels each. calculateScale picks a whole-number zoom that fits
 * the window. relativePixelSize turns that zoom into a per-pixel size, and startX and startY use
 * that size to give the starting corner for the render matrix.
 */
package torrotia.darkmagic.core.graphics;

import torrotia.darkmagic.core.GlobalConstants;

public class RenderUtil {

    public static float calculateScale(final int width, final int height, final int thresholdX, final int thresholdY) {

        final int squareSize = 32;
        final int pixelCountX = squareSize * GlobalConstants.FRAME_DIAMETER_X;
        final int pixelCountY = squareSize * GlobalConstants.FRAME_DIAMETER_Y;

        // Thresholds remove whole squares from the frame before fitting, and integer division
        // floors the result: a 1280-pixel width over a 640-pixel frame gives 2. A threshold equal
        // to the frame diameter divides by zero and throws ArithmeticException.
        final int scaleX = width / (pixelCountX - (thresholdX * squareSize));
        final int scaleY = height / (pixelCountY - (thresholdY * squareSize));

        // The smaller axis wins so the whole frame fits in both dimensions.
        float scale = Integer.min(scaleX, scaleY);

        // A window smaller than one frame on either axis gets half scale instead of zero.
        if (scale < 1) {
            scale = 0.5F;
        }
        return scale;
    }

    public static float relativePixelSize(final int size, final float scale) {
        // For example, scale 2 over size 1280 gives 1/640.
        return scale / size;
    }

    /**
     * @param pixelWidth should be the result of a call to {@link #relativePixelSize(int, float)}
     * @return start coordinate to be used in render matrix transformation
     */
    public static float startX(final float pixelWidth) {
        final int squareSize = 32;
        final int pixelCountX = squareSize * GlobalConstants.FRAME_DIAMETER_X;
        // The X start is negated while the Y start in startY is not, so drawing begins at the
        // negative-x, positive-y corner.
        return -pixelWidth * pixelCountX;
    }

    public static float startY(final float pixelHeight) {
        final int squareSize = 32;
        final int pixelCountY = squareSize * GlobalConstants.FRAME_DIAMETER_Y;
        return pixelHeight * pixelCountY;
    }

}
