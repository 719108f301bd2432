/*
 * Wraps an iterator lazily: hasNext defers to the source, and each next pulls one source element
 * and returns mapper's result, so mapper runs once per element, only when asked.
 */
package unnamed;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Gives each source element through mapper.
 */
class MappingIterator<T, R> implements Iterator<R> {
    private final Iterator<? extends T> source;
    private final Function<? super T, ? extends R> mapper;

    MappingIterator(Iterator<? extends T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public R next() {
        return mapper.apply(source.next());
    }
}
