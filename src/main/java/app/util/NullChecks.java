/*
 * Both methods return the object unchanged when it is non-null. Otherwise requireNonNull throws
 * NullPointerException and requireNonNullOrThrow throws RuntimeException, each with the given
 * message.
 */
package app.util;

public abstract class NullChecks {
    public static Object requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static Object requireNonNullOrThrow(Object o,
                                               String message) {
        if (o == null) {
            throw new RuntimeException(message);
        } else {
            return o;
        }
    }
}
