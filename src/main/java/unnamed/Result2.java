/*
 * Result is built only through the two static factories, error and success, each of which throws a
 * NullPointerException with its message when given null.
 */
package unnamed;

import java.util.Objects;

public final class Result2<T> {
	private Result2(ApiResponse<T> response, Throwable error) {
	}

	public static <T> Result2<T> error(Throwable error) {
		return new Result2<T>(null, Objects.requireNonNull(error, "error == null"));
	}

	public static <T> Result2<T> success(ApiResponse<T> response) {
		return new Result2<T>(Objects.requireNonNull(response, "response == null"), null);
	}

}
