/*
 * Converter factory that serializes request bodies and parses response bodies with Gson. Both
 * converter methods look up a TypeAdapter for the requested Type and wrap it, together with the
 * shared Gson instance, in a Gson-specific converter. Instances are created only through the
 * static create methods.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

public final class GsonConverterFactory extends Converter.ConverterFactory {
    public static GsonConverterFactory create() {
        // The no-argument form uses a default-configured Gson.
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        // A null Gson is rejected here with a NullPointerException, not later at conversion time.
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, RestClient retrofit) {
        // The adapter is resolved once, when the converter is built, rather than on each call;
        // annotations are ignored.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                              RestClient retrofit) {
        // Any type Gson can adapt is accepted, so this factory never returns null.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}
