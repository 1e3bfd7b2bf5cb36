/*
 * Holds a mutable position for subclasses; it stays null until setPosition is first called.
 */
package torrotia.darkmagic.core.geometry;

public abstract class AbstractPositioned implements Positioned {


    private Point2 currentPoint;
    public AbstractPositioned() {
    }

    @Override
    public void setPosition(final Point2 point) {
        currentPoint = point;
    }

    @Override
    public Point2 getPosition() {
        return currentPoint;
    }

}
