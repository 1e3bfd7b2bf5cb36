/*
 * Functional interface for a supplier whose value may be absent, given as an Optional.
 */
package torrotia.aviutil;

import java.util.Optional;

@FunctionalInterface
public interface MaybeSupplier<T> {
    Optional<? extends T> get();
}
