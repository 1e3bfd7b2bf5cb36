/*
 * Precondition checks that throw on failure and otherwise return quietly; the Supplier overloads
 * build the message only when a check fails.
 */
package torrotia.aviutil;

import java.util.function.Supplier;

public class Require {

    public static <T> T notNull(T reference) {
        return notNull(reference, () -> null);
    }

    public static <T> T notNull(T reference, String message) {
        return notNull(reference, () -> message);
    }

    public static <T> T notNull(T reference, Supplier<String> message) {
        // Null checks throw NullPointerException, while isTrue throws IllegalStateException; the
        // one-argument forms pass a null message.
        if (reference == null) throw new NullPointerException(message.get());
        return reference;
    }

    public static void isTrue(boolean shouldHold) {
        isTrue(shouldHold, () -> null);
    }

    public static void isTrue(boolean shouldHold, String message) {
        isTrue(shouldHold, () -> message);
    }

    public static void isTrue(boolean shouldHold, Supplier<String> message) {
        if (!shouldHold) throw new IllegalStateException(message.get());
    }

    private Require() {

    }
}
