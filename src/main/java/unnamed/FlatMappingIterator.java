/*
 * Flattens source by mapping each element to a LazyStream and yielding that stream's elements in
 * order. inner holds the iterator of the current stream, and nextIteration fills the inherited
 * next and hasNext lookahead fields.
 */
package unnamed;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Gives the elements of the stream mapper makes of each source element, one stream after the
 * other.
 */
class FlatMappingIterator<T, R> extends LookaheadIterator<R> {
    private final Iterator<? extends T> source;
    private final Function<? super T, ? extends LazyStream<? extends R>> mapper;
    private Iterator<? extends R> inner;

    FlatMappingIterator(Iterator<? extends T> source, Function<? super T, ? extends LazyStream<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void nextIteration() {
        // Keeps pulling source elements until some stream has an element left, so empty streams
        // are skipped without producing anything.
        while (inner == null || !inner.hasNext()) {
            if (!source.hasNext()) {
                hasNext = false;
                return;
            }
            LazyStream<? extends R> stream = mapper.apply(source.next());
            // A null stream counts as empty: inner stays null, so the loop goes on to the next
            // source element.
            inner = stream == null ? null : stream.iterator();
        }
        next = inner.next();
        hasNext = true;
    }
}
