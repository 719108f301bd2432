/*
 * Null checks that return their argument unchanged, or throw NullPointerException with the given
 * or default message.
 */
package unnamed;

import java.util.Objects;

public final class Preconditions {

    public static <T> T checkNotNull(T argument) {
        return checkNotNullWithMessage(argument, "Argument must not be null");
    }

    public static <T> T checkNotNullWithMessage(T argument, String message) {
        return Objects.requireNonNull(argument, message);
    }

}
