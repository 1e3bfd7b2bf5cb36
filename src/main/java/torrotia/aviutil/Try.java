/*
 * Captures either a supplier's result or the exception it threw, and get later returns the value
 * or rethrows; run uses this to execute a throwing action and fail at once.
 */
package torrotia.aviutil;

public class Try<T> {

    @FunctionalInterface
    public interface ThrowingSupplier<T> {
        T get() throws Exception;
    }

    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    private final T value;
    private final Exception failure;

    private Try(T value, Exception failure) {
        this.value = value;
        this.failure = failure;
    }

    public static <T> Try<T> of(ThrowingSupplier<? extends T> supplier) {
        try {
            return new Try<>(supplier.get(), null);
        } catch (Exception e) {
            return new Try<>(null, e);
        }
    }

    public static void run(ThrowingRunnable runnable) {
        of(() -> {
            runnable.run();
            return null;
        }).get();
    }

    public T get() {
        // Runtime exceptions propagate unchanged; checked ones are wrapped in
        // IllegalStateException.
        if (failure instanceof RuntimeException) throw (RuntimeException) failure;
        if (failure != null) throw new IllegalStateException(failure);
        return value;
    }
}
