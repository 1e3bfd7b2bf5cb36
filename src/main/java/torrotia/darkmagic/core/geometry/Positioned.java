/*
 * Contract for objects whose grid position can be read and replaced.
 */
package torrotia.darkmagic.core.geometry;

public interface Positioned {
    Point2 getPosition();
    void setPosition(Point2 point);
}
