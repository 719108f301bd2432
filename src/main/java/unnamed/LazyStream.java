/*
 * Single-pass, lazily evaluated stream over an Iterator. Intermediate operations (map, filter,
 * distinct, distinctBy, flatMap) wrap the current iterator in a new decorating iterator and pass
 * along the same close holder. No work happens until a terminal operation (toList, count, forEach,
 * findFirst) pulls elements. Every stage reads the one underlying source, so a stream and
 * everything derived from it can be consumed only once.
 */
package unnamed;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class LazyStream<T> implements Closeable {

    /**
     * Shared with every derived stream, so closing any stage in a chain runs the same handler.
     */
    private CloseHandlerHolder closer;
    /**
     * Pulled by the terminal operations; once drained, later calls see no elements.
     */
    private final Iterator<? extends T> source;

    public static <T> LazyStream<T> fromIterable(final Iterable<? extends T> iterable) {
        Objects.requireNonNull(iterable);
        return new LazyStream<>(iterable);
    }

    /**
     * A stream over the elements of the iterable (not a stream of the iterable itself).
     */
    public static <T> LazyStream<T> of(final Iterable<? extends T> iterable) {
        return fromIterable(iterable);
    }

    public static <T> LazyStream<T> of(final T... values) {
        Objects.requireNonNull(values);
        // A zero-length array is routed to empty() instead of an ArrayIterator.
        return (values.length == 0) ? empty() : new LazyStream<>(new ArrayIterator(values));
    }

    public static <T> LazyStream<T> empty() {
        return fromIterable(Collections.<T>emptyList());
    }

    public <R> LazyStream<R> map(Function<? super T, ? extends R> mapper) {
        return new LazyStream<>(closer, new MappingIterator(source, mapper));
    }

    /**
     * Drains the source, so a second call on the same stream returns an empty list.
     */
    public List<T> toList() {
        List<T> rList = new ArrayList<>();
        while (source.hasNext()) {
            rList.add(source.next());
        }
        return rList;
    }

    public long count() {
        long count = 0;
        while (source.hasNext()) {
            source.next();
            ++count;
        }
        return count;
    }

    /**
     * The handler is cleared after it runs, so repeated close() calls run it at most once; streams
     * built from iterables or arrays have no holder, and close is a no-op.
     */
    public void close() {
        if (closer != null) {
            Runnable action = closer.closeHandler;
            if (action != null) {
                action.run();
                closer.closeHandler = null;
            }
        }
    }

    public LazyStream<T> distinct() {
        return new LazyStream<>(closer, new DistinctIterator(source));
    }

    public <K> LazyStream<T> distinctBy(Function<? super T, ? extends K> keyExtractor) {
        return new LazyStream<>(closer, new DistinctByIterator(source, keyExtractor));
    }

    public LazyStream<T> filter(Predicate<? super T> predicate) {
        return new LazyStream<>(closer, new FilteringIterator(source, predicate));
    }

    /**
     * Consumes at most one element; later terminal calls continue from the next element.
     */
    public Optional<T> findFirst() {
        return source.hasNext() ? Optional.of(source.next()) : Optional.empty();
    }

    public <R> LazyStream<R> flatMap(Function<? super T, ? extends LazyStream<? extends R>> mapper) {
        return new LazyStream<>(closer, new FlatMappingIterator(source, mapper));
    }

    public void forEach(Consumer<? super T> action) {
        while (source.hasNext()) {
            action.accept(source.next());
        }
    }

    /**
     * Returns the live source, so iterating it consumes this stream.
     */
    public Iterator<? extends T> iterator() {
        return source;
    }

    private LazyStream(final Iterable<? extends T> iterable) {
        this(null, new IterableIterator(iterable));
    }

    LazyStream(CloseHandlerHolder holder, Iterator<? extends T> iterator) {
        closer = holder;
        source = iterator;
    }

    private LazyStream(Iterator<? extends T> iterator) {
        this(null, iterator);
    }
}
