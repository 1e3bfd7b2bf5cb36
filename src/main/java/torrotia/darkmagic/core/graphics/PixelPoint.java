/*
 * Wraps a Point2 as a pixel-space coordinate, with one cached origin instance that every factory
 * returns for (0, 0). add and subtract compare against that instance by identity to skip
 * allocation, while equals and hashCode compare the wrapped point, so separately built origins
 * still match. Static helpers turn a grid position into a pixel offset and step an offset back by
 * one square in a given direction.
 */
package torrotia.darkmagic.core.graphics;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

public class PixelPoint {

    /**
     * The identity checks in add and subtract depend on the factories returning this instance for
     * the origin.
     */
    private static final PixelPoint zero = new PixelPoint(0, 0);

    public static PixelPoint zero() {
        return zero;
    }

    private final Point2 inner;

    public static PixelPoint of(final int x, final int y) {
        return (x == 0 && y == 0) ? zero() : new PixelPoint(x, y);
    }

    public static PixelPoint of(final Point2 inner) {
        // Point2 equality decides when to return the shared origin; otherwise the given Point2 is
        // wrapped as is, not rebuilt.
        return inner.equals(Point2.zero()) ? zero() : new PixelPoint(inner);
    }

    public static PixelPoint fromJson(final ObjectNode objectNode) {
        final PixelPoint point = new PixelPoint(objectNode);
        // The point is parsed first and replaced by the shared origin when it equals (0, 0), so
        // zeros read from JSON also take the add and subtract shortcuts.
        return point.equals(PixelPoint.zero) ? zero() : point;
    }

    private PixelPoint(final Point2 inner) {
        this.inner = inner;
    }

    private PixelPoint(final int x, final int y) {
        this.inner = Point2.of(x, y);
    }

    private PixelPoint(final ObjectNode objectNode) {
        this.inner = new Point2(objectNode);
    }

    public int getX() {
        return inner.getX();
    }

    public int getY() {
        return inner.getY();
    }

    @Override
    public String toString() {
        return inner.toString();
    }

    public PixelPoint add(final PixelPoint point) {
        // This is an identity check, not equals, so an origin built with new (for example by
        // subtract) skips the shortcut but still adds correctly.
        if (point == zero()) {
            return this;
        }
        if (this == zero()) {
            return point;
        }
        return new PixelPoint(inner.add(point.inner));
    }

    public PixelPoint subtract(final PixelPoint point) {
        if (point == zero()) {
            return this;
        }
        // Unlike add, this has no shortcut when this point is the origin, because 0 minus p is -p,
        // not p.
        return new PixelPoint(inner.subtract(point.inner));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final PixelPoint that = (PixelPoint) o;
        return inner.equals(that.inner);
    }

    public Point2 getInner() {
        return inner;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inner);
    }

    /**
     * Uses imgHeight plus padding as the step on both axes, so cells are square: height 32,
     * padding 2 and position (3, 1) give (102, 34).
     */
    public static PixelPoint ofSquare(final int imgHeight, final Point2 position, final int padding) {
        final int verticalDistance = imgHeight + padding;
        final int horizontalDistance = imgHeight + padding;
        return new PixelPoint(position.getX() * horizontalDistance, position.getY() * verticalDistance);
    }

    public static PixelPoint getReverseSquareOffset(final PixelPoint offset, final CardinalDirection direction) {
        // Scales the direction's dir vector by SQUARE_PIXEL_SIZE and subtracts the result, moving
        // the offset back one square against that direction.
        return offset.subtract(new PixelPoint(direction.dir.multiply(GlobalConstants.SQUARE_PIXEL_SIZE)));
    }


}
