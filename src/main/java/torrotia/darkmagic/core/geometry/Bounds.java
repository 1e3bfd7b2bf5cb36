/*
 * An axis-aligned rectangle defined by a lower and an upper corner, with inclusive containment,
 * value equality and a size vector. The constructor requires the lower corner to be strictly
 * smaller than the upper corner in both X and Y.
 */
package torrotia.darkmagic.core.geometry;

import torrotia.aviutil.Require;

import java.util.Objects;

public class Bounds {

    private final Point2 lower;
    private final Point2 upper;

    public Bounds(final Point2 lower, final Point2 upper) {
        // Zero-width or zero-height bounds fail these checks. For example, lower (2,2) with upper
        // (2,5) fails the X check.
        Require.isTrue(lower.getX() < upper.getX());
        Require.isTrue(lower.getY() < upper.getY());
        this.lower = lower;
        this.upper = upper;
    }


    public Point2 getLower() {
        return lower;
    }

    public Point2 getUpper() {
        return upper;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Bounds bounds = (Bounds) o;
        return Objects.equals(lower, bounds.lower) &&
                Objects.equals(upper, bounds.upper);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lower, upper);
    }

    // Inclusive, so point2.equals(getUpper) is true
    public boolean contains(final Point2 point2) {
        // For bounds (0,0)-(3,3), the points (3,3) and (0,2) are inside, but (4,0) is not.
        return (point2.getX() <= getUpper().getX()) &&
                (point2.getX() >= getLower().getX()) &&
                (point2.getY() <= getUpper().getY()) &&
                (point2.getY() >= getLower().getY());
    }

    /**
     * The vector2 going from lower's XY to upper's XY
     */
    public Point2 size() {
        // For (1,2)-(4,6) this returns (3,4). Because containment is inclusive, that is one less
        // than the 4 columns and 5 rows the bounds contain.
        return upper.subtract(lower);
    }

    @Override
    public String toString() {
        // The result looks like {1,2}-{4,6}.
        return lower.toString().concat("-").concat(upper.toString());
    }
}
