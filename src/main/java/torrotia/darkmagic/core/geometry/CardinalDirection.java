/*
 * Defines the four grid directions, each holding its unit step, where positive Y is south. It
 * supports reversal, a N, E, S, W turn order, exact lookup from a unit vector, snapping an
 * arbitrary vector to its dominant axis, and random choice.
 */
package torrotia.darkmagic.core.geometry;

import torrotia.aviutil.RandomUtil;

import java.util.Optional;

public enum CardinalDirection {
    E(new Point2(1, 0)),
    S(new Point2(0, 1)),
    W(new Point2(-1, 0)),
    N(new Point2(0, -1));

    public final Point2 dir;

    CardinalDirection(final Point2 dir) {
        this.dir = dir;
    }

    public CardinalDirection getReverse() {
        switch (this) {
            case N:
                return S;
            case S:
                return N;
            case E:
                return W;
            case W:
                return E;
        }
        // This line cannot be reached for the four constants; the throw gives the method a way to
        // exit after the switch.
        throw new IllegalStateException();
    }


    public CardinalDirection next() {
        switch (this) {
            case N:
                return E;
            case E:
                return S;
            case S:
                return W;
            case W:
                return N;
        }
        throw new IllegalStateException();
    }

    public static Optional<CardinalDirection> fromPoint(final Point2 direction) {

        // Only exact unit steps match, so (2,0) or (1,1) return empty.
        if (direction.equals(E.dir)) {
            return Optional.of(E);
        }
        if (direction.equals(S.dir)) {
            return Optional.of(S);
        }
        if (direction.equals(W.dir)) {
            return Optional.of(W);
        }
        if (direction.equals(N.dir)) {
            return Optional.of(N);
        }

        return Optional.empty();
    }

    public static CardinalDirection closestDirection(final Point2 vector) {
        // Y wins only when its magnitude is strictly larger, so ties go to the X axis: (3,-3)
        // gives E, (-2,2) gives W, and (0,0) gives E.
        if (Math.abs(vector.getY()) > Math.abs(vector.getX())) {
            return (vector.getY() > 0) ? S : N;
        }

        return vector.getX() >= 0 ? E : W;
    }

    public static CardinalDirection randomDirection() {
        // The index, from 0 to 3, is drawn from RandomUtil's shared generator.
        return CardinalDirection.values()[RandomUtil.get().nextInt(CardinalDirection.values().length)];
    }
}
