/*
 * Computes a value on the first get call and caches it; a still-set supplier marks the uncomputed
 * state, and both checks hold the instance lock.
 */
package torrotia.aviutil;

import java.util.function.Supplier;

public class Lazy<T> {
    private Supplier<? extends T> supplier;
    private T value;

    private Lazy(Supplier<? extends T> supplier) {
        this.supplier = Require.notNull(supplier);
    }

    public static <T> Lazy<T> of(Supplier<? extends T> supplier) {
        return new Lazy<>(supplier);
    }

    public synchronized T get() {
        // If the supplier throws, it stays set, so the next call retries it.
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }

    public synchronized boolean isPresent() {
        return supplier == null;
    }

    public boolean isEmpty() {
        return !isPresent();
    }
}
