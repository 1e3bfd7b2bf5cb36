/*
 * A function of three arguments that returns one result.
 */
package torrotia.aviutil;

@FunctionalInterface
public interface TriFunction<A, B, C, R> {
    R apply(A a, B b, C c);
}
