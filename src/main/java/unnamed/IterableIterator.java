/*
 * Wraps an Iterable as an Iterator and puts off the iterator() call until hasNext or next first
 * runs, then reuses that iterator for every later call.
 */
package unnamed;

import java.util.Iterator;

/**
 * Iterates an Iterable, asking it for its iterator on first use.
 */
class IterableIterator<T> implements Iterator<T> {
    private final Iterable<? extends T> iterable;
    private Iterator<? extends T> iterator;

    IterableIterator(Iterable<? extends T> iterable) {
        this.iterable = iterable;
    }

    private Iterator<? extends T> it() {
        if (iterator == null) {
            iterator = iterable.iterator();
        }
        return iterator;
    }

    @Override
    public boolean hasNext() {
        return it().hasNext();
    }

    @Override
    public T next() {
        // remove keeps Iterator's default, which throws UnsupportedOperationException.
        return it().next();
    }
}
