/*
 * Contract for converting one value into another, plus a base factory that hands out converters
 * for request bodies, response bodies and strings by Java Type. Each factory method returns null
 * by default, so a subclass overrides only the conversions it supports. The static helpers read
 * generic type details through TypeUtils.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    public abstract static class ConverterFactory {
        /**
         * A null result from these defaults means this factory offers no converter for the given
         * type.
         */
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, RestClient client) {
            return null;
        }

        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, RestClient client) {
            return null;
        }

        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, RestClient client) {
            return null;
        }

        /**
         * Thin delegates to TypeUtils, kept protected so subclasses can inspect parameterized
         * types such as a List element type.
         */
        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            return TypeUtils.getParameterUpperBound(index, type);
        }

        protected static Class<?> getRawType(Type type) {
            return TypeUtils.getRawType(type);
        }
    }
}
