/*
 * Pairs two values of independent types in public final fields set once at creation.
 */
package torrotia.aviutil;

public class Tuple<A, B> {
    public final A a;
    public final B b;

    private Tuple(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public static <A, B> Tuple<A, B> of(A a, B b) {
        return new Tuple<>(a, b);
    }
}
