/*
 * Singleton enum that returns a new empty ArrayList from every get() and every apply(), the latter
 * ignoring its argument. asTypedSupplier casts the one instance to any element type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

public enum EmptyListSupplier implements Supplier<List<Object>>, Function<Object, List<Object>> {
    INSTANCE;

    public static <T> Supplier<List<T>> asTypedSupplier() {
        return (Supplier<List<T>>) (Supplier) INSTANCE;
    }

    @Override
    public List<Object> apply(Object t) {
        return new ArrayList<>();
    }

    @Override
    public List<Object> get() {
        return new ArrayList<>();
    }
}
