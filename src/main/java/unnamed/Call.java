/*
 * Contract for an HTTP call: execute returns an ApiResponse synchronously, enqueue reports to a
 * Retrofit Callback, and clone copies the call.
 */
package unnamed;

import retrofit2.Callback;

import java.io.IOException;
import okhttp3.Request;

public interface Call<T> extends Cloneable {
	ApiResponse<T> execute() throws IOException;

	void enqueue(Callback<T> callback);

	void cancel();

	boolean isExecuted();

	Request request();

	Call<T> clone();
}
