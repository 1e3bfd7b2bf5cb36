/*
 * An immutable integer point, also used as a vector. Every arithmetic method returns a new
 * instance, and value-based equals and hashCode let instances serve as keys. It can be built from
 * JSON either by Jackson through the annotated constructor or from an ObjectNode with x and y
 * fields. The distance helpers return integers: the Euclidean one is truncated, and the Manhattan
 * one is a sum of absolute differences.
 */
package torrotia.darkmagic.core.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Point2 {

    /**
     * Sharing one zero instance works because no method changes x or y.
     */
    private static final Point2 zero = new Point2(0, 0);
    private final int x;
    private final int y;

    public static Point2 of(final int x, final int y) {
        return new Point2(x,y);
    }

    public static Point2 zero() {
        return zero;
    }

    @JsonCreator
    public Point2(@JsonProperty("x") final int x, @JsonProperty("y") final int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(final ObjectNode objectNode) {
        // If a field is missing, get returns null and the asInt call throws a
        // NullPointerException.
        x = objectNode.get("x").asInt();
        y = objectNode.get("y").asInt();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Point2 add(final int x, final int y) {
        return new Point2(this.x + x, this.y + y);
    }

    public Point2 add(final Point2 point) {
        return new Point2(getX() + point.getX(), getY() + point.getY());
    }

    public Point2 subtract(final Point2 point) {
        return new Point2(getX() - point.getX(), getY() - point.getY());
    }

    public Point2 multiply(final int factor) {
        return new Point2(x * factor, y * factor);
    }

    /**
     * Points 1 to 2 is a direction (Vector-BASED!).
     */
    public static Point2 direction(final Point2 p1, final Point2 p2) {
        final Point2 sub = p2.subtract(p1);
        // Each component is reduced to its sign, so (0,0) to (5,-3) gives (1,-1). Diagonals stay
        // diagonal rather than snapping to a cardinal direction.
        return new Point2(Integer.signum(sub.x), Integer.signum(sub.y));
    }

    public static int euclideanDistance(final Point2 p1, final Point2 p2) {
        final Point2 sub = p2.subtract(p1);
        // The cast truncates toward zero: a difference of (1,1) gives about 1.41, which is
        // returned as 1.
        return (int) Math.sqrt(sub.x * sub.x + sub.y * sub.y);
    }

    public static int manhattanDistance(final Point2 p1, final Point2 p2) {
        final Point2 v = Point2.manhattanVector(p1, p2);
        // From (1,2) to (4,0), the vector is (3,2), so the distance is 5.
        return v.getX() + v.getY();
    }

    public static Point2 manhattanVector(final Point2 p1, final Point2 p2) {
        return abs(p2.subtract(p1));
    }

    /**
     * Returns a vector with the absolute values of X and Y.
     */
    public static Point2 abs(final Point2 p) {
        return new Point2(
                Math.abs(p.x),
                Math.abs(p.y)
        );
    }

    @Override
    public String toString() {
        // The text looks like {3,-4}.
        return "{" +
                +x +
                "," + y +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Point2 point2 = (Point2) o;

        if (x != point2.x) {
            return false;
        }
        return y == point2.y;
    }

    @Override
    public int hashCode() {
        // With the usual 31 multiplier, (1,2) hashes to 33.
        int result = x;
        result = 31 * result + y;
        return result;
    }

}
